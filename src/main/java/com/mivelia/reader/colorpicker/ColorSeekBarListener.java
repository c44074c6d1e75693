package com.mivelia.reader.colorpicker;

import android.widget.SeekBar;

/**
 * Shows the colour of the three sliders on the dialog's swatch as any of them moves.
 */
class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final ColorPickerPreference owner;

    ColorSeekBarListener(ColorPickerPreference owner)
    {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        owner.updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
