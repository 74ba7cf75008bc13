package com.bralevo.middle.userservice.nickname

import com.bralevo.middle.network.Network

class NicknameManagerImpl(network: Network) : NicknameManager
