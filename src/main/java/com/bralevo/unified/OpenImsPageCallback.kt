package com.bralevo.unified

import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.externalpage.ExternalPageFragment

/** Opens an IMS page in the app: a web page screen with a back button, titled [title]. */
class OpenImsPageCallback(
    private val activity: BaseActivity,
    private val title: String
) : (String, FragmentScope?, String) -> Any {
    override fun invoke(url: String, scope: FragmentScope?, pageName: String): Any =
        activity.addFragment(
            ExternalPageFragment.builder()
                .withTitle(title)
                .withUrl(url)
                .withPageName(pageName)
                .withScope(scope ?: FragmentScope.NOT_SPECIFIED)
                .build()
        )
}

/** The address of the IMS page of [urlType]. */
suspend fun BaseActivity.openImsPageRequest(urlType: UrlType): String = middleLayer.getUrls.getUrl(urlType.id)
