// Stand-in for the game platform's client protocol type ActionAclRulesFailedInfo: plain data the JSON socket carries.
package com.bralevo.ums.common.types.authentication.notification.pojo

class ActionAclRulesFailedInfo
