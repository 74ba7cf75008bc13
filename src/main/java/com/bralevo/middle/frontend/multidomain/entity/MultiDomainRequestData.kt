package com.bralevo.middle.frontend.multidomain.entity

/** The request carries no parameters. */
class MultiDomainRequestData
