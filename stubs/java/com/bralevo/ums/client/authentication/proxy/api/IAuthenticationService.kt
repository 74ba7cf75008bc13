// Stand-in for the game platform's client service interface IAuthenticationService: the network manager's proxy sends each call as a request.
package com.bralevo.ums.client.authentication.proxy.api

/** The UMS authentication calls. */
interface IAuthenticationService {
    fun getDynamicBalances(balanceTypes: List<String>)
}
