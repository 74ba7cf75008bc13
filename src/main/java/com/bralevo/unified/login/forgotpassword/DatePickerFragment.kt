package com.bralevo.unified.login.forgotpassword

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

/** Picks a date for the field [fieldId]; its parent fragment, the [OnDateSelectedListener], gets it. */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface OnDateSelectedListener {
        fun onDateSelected(@IdRes fieldId: Int, date: Date?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        requireArguments().getLong(DATE, -1L).takeIf { it >= 0 }?.let { calendar.timeInMillis = it }
        return DatePickerDialog(
            requireContext(), this,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ).apply { datePicker.maxDate = System.currentTimeMillis() }
    }

    override fun onDateSet(view: android.widget.DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val date = Calendar.getInstance().apply {
            clear()
            set(year, month, dayOfMonth)
        }.time
        (parentFragment as? OnDateSelectedListener)?.onDateSelected(requireArguments().getInt(FIELD_ID), date)
    }

    companion object {
        private const val FIELD_ID = "fieldId"
        private const val DATE = "date"

        fun newInstance(@IdRes fieldId: Int, date: Date?) = DatePickerFragment().apply {
            arguments = Bundle().apply {
                putInt(FIELD_ID, fieldId)
                date?.let { putLong(DATE, it.time) }
            }
        }
    }
}
