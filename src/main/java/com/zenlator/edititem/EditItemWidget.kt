/*
 * Builds a form row by inflating widget_edit_item into itself: a title, a value field
 * (RegionNumberEditText), a unit and a next arrow. The two-argument constructor reads XML
 * attributes to set the texts, the allowed keys and whether the row can be edited. The public
 * methods act on the value field, looking it up by id on each call.
 */
package com.zenlator.edititem

import android.content.Context
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class EditItemWidget : LinearLayout {
    /**
     * These match the editNum attribute's integer values; the default 0 leaves the field's key
     * input unchanged.
     */
    val INPUT_TYPE_NUM_DECIMAL   = 1 //小数点
    val INPUT_TYPE_NUM   = 2//数值

    constructor(context: Context) : super(context) {
        this.initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initLayout()
        // The typed array is read below and recycled at the end of the constructor.
        val attrsArray = context.theme.obtainStyledAttributes(attrs, R.styleable.EditItemWidget, 0, 0)

        this.findViewById<TextView>(R.id.tv_title).text =
            attrsArray.getString(R.styleable.EditItemWidget_title)
        this.findViewById<TextView>(R.id.txt_unit).text =
            attrsArray.getString(R.styleable.EditItemWidget_editUnit)
        this.findViewById<RegionNumberEditText>(R.id.tv_value).setText(
            attrsArray.getString(R.styleable.EditItemWidget_value)
        )

        // 1 allows digits and a dot, with DigitFilter(2) added; 2 allows digits only; any other
        // value changes nothing.
        when(attrsArray.getInt(R.styleable.EditItemWidget_editNum,0)){
            INPUT_TYPE_NUM_DECIMAL-> {
                this.findViewById<RegionNumberEditText>(R.id.tv_value).keyListener =
                    DigitsKeyListener.getInstance("0123456789.")
                // Setting filters replaces every InputFilter already on the field.
                this.findViewById<RegionNumberEditText>(R.id.tv_value).filters =
                    arrayOf(DigitFilter(2))
            }
            INPUT_TYPE_NUM-> {
                this.findViewById<RegionNumberEditText>(R.id.tv_value).keyListener =
                    DigitsKeyListener.getInstance("0123456789")
            }
        }

        // When editable is false, which is the default, the field cannot take focus and the arrow
        // shows, so the row works as a tap target through setOnValueClickListener. When it is
        // true, the arrow is hidden but still takes up its space.
        this.findViewById<RegionNumberEditText>(R.id.tv_value).isFocusable =
            attrsArray.getBoolean(R.styleable.EditItemWidget_editable, false)
        this.findViewById<ImageView>(R.id.iv_next).visibility =if(attrsArray.getBoolean(R.styleable.EditItemWidget_editable, false)){
            INVISIBLE
        }else{
            VISIBLE
        }
        attrsArray.recycle()
    }

    /**
     * max and min are passed on to the field in that order, without checks.
     */
    fun setRegion(max: Int, min: Int){
        this.findViewById<RegionNumberEditText>(R.id.tv_value).setRegion(max,min)
    }

    private fun initLayout() {
        // attachToRoot is true, so the layout's views become children of this row. This must run
        // before any findViewById call.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_edit_item, this, true)
    }

    fun setValue(value: String?) {
        this.findViewById<RegionNumberEditText>(R.id.tv_value).setText(value)
    }

     fun setHintValue(value: String?){
        this.findViewById<RegionNumberEditText>(R.id.tv_value).hint = value
    }

    /**
     * Returns the raw text, which is an empty string when the field is empty.
     */
    fun getValue(): String  {
        return this.findViewById<RegionNumberEditText>(R.id.tv_value).text.toString()
    }

    /**
     * The field and the arrow share one callback; each call replaces the listeners set by an
     * earlier call.
     */
    fun setOnValueClickListener(l: () -> Unit) {
        this.findViewById<RegionNumberEditText>(R.id.tv_value).setOnClickListener {
            l.invoke()
        }
        this.findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            l.invoke()
        }
    }
}
