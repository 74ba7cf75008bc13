package com.bralevo.unified

interface HtmlMenuFragmentInterface
