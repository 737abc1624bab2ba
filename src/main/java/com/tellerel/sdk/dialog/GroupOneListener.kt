/*
 * Makes the fixed amounts exclusive with a second radio group and a typed amount. When one of the
 * three buttons becomes checked, the listener clears group_two's choice and the custom field, then
 * hands the amount to NumberLis, so the last choice made decides the amount.
 */
package com.tellerel.sdk.dialog

import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

interface NumberLis {
    fun setNumber(string: String)
}

/** The amounts of group_one: radio_one 10, radio_two 50, radio_three 100. */
class GroupOneListener(
    private val radio_one: RadioButton, private val group_two: RadioGroup, private val customize_edit: EditText,
    private val numberLis: NumberLis, private val radio_two: RadioButton, private val radio_three: RadioButton
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // clearCheck notifies with an id of -1, and ids of other buttons also fall to else, which
        // returns without reporting.
        val (button, number) = when (checkedId) {
            radio_one.id -> radio_one to "10"
            radio_two.id -> radio_two to "50"
            radio_three.id -> radio_three to "100"
            else -> return
        }
        // Reports only when the matched button really is checked.
        if (button.isChecked) {
            group_two.clearCheck()
            customize_edit.text.clear()
            numberLis.setNumber(number)
        }
    }
}
