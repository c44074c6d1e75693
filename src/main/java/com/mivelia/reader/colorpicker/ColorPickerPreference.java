/*
 * Keeps a colour int as a preference: the row paints it on a swatch, and the dialog splits it into
 * red, green and blue sliders whose shared listener repaints the dialog's swatch through
 * updatePreview as any of them moves. The slider and preview fields are set only in
 * onBindDialogView, so getPickedColor and updatePreview need the dialog bound first.
 * onDialogClosed reads the sliders back and stores and redraws the colour only on OK.
 */
package com.mivelia.reader.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.SeekBar;

import com.mivelia.zikiplayer.R;

/**
 * Keeps an int colour. The row shows a swatch of it; the dialog has red, green and blue sliders
 * over a swatch, and OK stores the colour.
 */
public class ColorPickerPreference extends DialogPreference
{
    int color;
    SeekBar red;
    SeekBar green;
    SeekBar blue;
    View preview;

    public ColorPickerPreference(Context context)
    {
        super(context);
        setWidgetLayoutResource(R.layout.color_picker_widget);
        setDialogLayoutResource(R.layout.color_picker_dialog);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index)
    {
        // The declared default is read as an int, 0 when the attribute gives none.
        return array.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // On restore the field's current value, 0 on a new instance, is the fallback for
        // getPersistedInt; otherwise the declared default is unboxed.
        color = restorePersistedValue ? getPersistedInt(color) : (Integer)defaultValue;
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        view.findViewById(R.id.swatch).setBackgroundColor(color);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        preview = view.findViewById(R.id.swatch);
        red = (SeekBar)view.findViewById(R.id.red);
        green = (SeekBar)view.findViewById(R.id.green);
        blue = (SeekBar)view.findViewById(R.id.blue);
        // Only the three channels reach the sliders, and getPickedColor rebuilds the colour fully
        // opaque, so 0x80FF0000 comes back from OK as 0xFFFF0000.
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        SeekBar.OnSeekBarChangeListener listener = new ColorSeekBarListener(this);
        red.setOnSeekBarChangeListener(listener);
        green.setOnSeekBarChangeListener(listener);
        blue.setOnSeekBarChangeListener(listener);
        // Paints the dialog swatch before any slider moves.
        updatePreview();
    }

    final int getPickedColor()
    {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    final void updatePreview()
    {
        preview.setBackgroundColor(getPickedColor());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult)
        {
            color = getPickedColor();
            persistInt(color);
            // Redraws the row so onBindView shows the new swatch.
            notifyChanged();
        }
    }
}
