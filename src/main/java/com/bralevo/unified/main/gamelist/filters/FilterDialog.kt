package com.bralevo.unified.main.gamelist.filters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.main.gamelist.ContentManaging

/**
 * The filters dialog: each configured group of filter rules under its title, each rule chosen or not. Applying keeps
 * the choices, tells the game list, then runs [doOnApply]; a dismissed dialog keeps the saved choices.
 */
class FilterDialog : DialogFragment() {
    companion object {
        const val SCREEN_NAME_KEY = "screen_name_key"

        fun getInstance(anchor: (() -> View?)?, doOnApply: () -> Unit, initiativeScreenName: String): FilterDialog =
            FilterDialog().apply {
                anchor?.let { setAnchor(it) }
                setDoOnApply(doOnApply)
                this.initiativeScreenName = initiativeScreenName
            }
    }

    private val middleLayer get() = (requireActivity().application as LobbyApplication).middleLayer
    private var anchor: () -> View? = { null }
    private var doOnApply: () -> Unit = {}
    private var initiativeScreenName = ""
    private lateinit var filters: Map<String, MutableMap<ContentRule, Boolean>>

    fun setAnchor(anchor: () -> View?) {
        this.anchor = anchor
    }

    fun setDoOnApply(doOnApply: () -> Unit) {
        this.doOnApply = doOnApply
    }

    /** A tablet shows the dialog over its anchor (centred when it has none), a phone at the bottom, full width. */
    fun adjustDialog() {
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (AndroidUtils.isTablet(requireContext())) {
            val width = resources.getDimension(R.dimen.sorting_dialog_width_tablet).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val anchorView = anchor()
            if (anchorView == null) {
                window.setGravity(Gravity.CENTER)
            } else {
                val location = IntArray(2)
                anchorView.getLocationInWindow(location)
                window.setGravity(Gravity.START or Gravity.BOTTOM)
                window.attributes = window.attributes.apply {
                    x = location[0] - (width - anchorView.width) / 2
                    y = resources.displayMetrics.heightPixels - location[1] +
                        resources.getDimension(R.dimen.sorting_dialog_bottom_offset).toInt()
                }
            }
        } else {
            window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiativeScreenName = savedInstanceState?.getString(SCREEN_NAME_KEY) ?: initiativeScreenName
        filters = ContentManaging.getFilters(middleLayer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sort, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.label).text = I18N.get(FILTERS_TITLE)
        val container = view.findViewById<LinearLayout>(R.id.container_sorting)
        filters.forEach { (group, rules) ->
            container.addView(TextView(requireContext()).apply { text = I18N.get(group) })
            rules.keys.forEach { rule -> container.addView(createRuleView(container, rules, rule)) }
        }
        view.findViewById<AppCompatButton>(R.id.button_apply).setOnClickListener {
            ContentManaging.apply(middleLayer, lifecycleScope, filters)
            doOnApply()
            dismissAllowingStateLoss()
        }
    }

    private fun createRuleView(parent: ViewGroup, rules: MutableMap<ContentRule, Boolean>, rule: ContentRule): View =
        LayoutInflater.from(parent.context).inflate(R.layout.view_order_item, parent, false).apply {
            findViewById<TextView>(R.id.name).text = I18N.get(rule.text ?: rule.id.orEmpty())
            val selection = findViewById<View>(R.id.selection)
            selection.visibility = if (rules[rule] == true) View.VISIBLE else View.INVISIBLE
            setOnClickListener {
                rules[rule] = rules[rule] != true
                selection.visibility = if (rules[rule] == true) View.VISIBLE else View.INVISIBLE
            }
        }

    override fun onStart() {
        super.onStart()
        adjustDialog()
    }

    override fun onResume() {
        super.onResume()
        middleLayer.statistics.onScreenOpened("filters")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SCREEN_NAME_KEY, initiativeScreenName)
    }

    private val FILTERS_TITLE = "LOBBY_POPUP_FILTRATION_TITLE"
}
