package com.bralevo.unified.commons

interface IRegulationManager
