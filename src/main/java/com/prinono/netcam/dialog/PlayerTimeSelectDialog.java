/*
 * Shows the days as labels on a NumberPicker inside an AlertDialog and reports the outcome to one
 * listener. upgradeDays has to come before the dialog is created, because the labels are built in
 * onCreateDialog. The picked index stays in selected and is preselected the next time the dialog
 * opens. With no days, the picker is disabled and OK reports a cancel, just as Cancel does.
 */
package com.prinono.netcam.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinono.netcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Picks one of the days that hold video. The days (local midnights in seconds, newest first) come
 * from upgradeDays; confirm reports the picked index and that day in ms.
 */
public class PlayerTimeSelectDialog extends DialogFragment {

    public interface OnDialogListener {
        void onCancle();

        void onConfirm(int selectItem, long time);
    }

    private List<Long> days = new ArrayList<>();
    private OnDialogListener listener;
    private int selected;

    public PlayerTimeSelectDialog() {
    }

    /**
     * The list is kept, not copied, so later changes to it show the next time the dialog opens.
     */
    public void upgradeDays(List<Long> days) {
        // A null list becomes an empty one, so onCreateDialog and the OK handler can test isEmpty
        // without a null check.
        this.days = days == null ? new ArrayList<>() : days;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        if (days.isEmpty()) {
            // A single dummy entry (range 0..0) keeps the picker valid while it shows nothing to
            // choose.
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(0);
            picker.setEnabled(false);
        } else {
            String[] labels = new String[days.size()];
            for (int i = 0; i < labels.length; i++) {
                // Days are in seconds; the multiplication is done in long so large values do not
                // overflow.
                labels[i] = format.format(new Date(days.get(i) * 1000L));
            }
            // Displayed values are cleared before the range changes and set again after it, so the
            // label array and the range never disagree in between.
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(labels.length - 1);
            picker.setDisplayedValues(labels);
            // A saved index from a longer list is clamped: selected 5 with 3 days shows index 2.
            picker.setValue(Math.min(selected, labels.length - 1));
        }
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    if (days.isEmpty()) {
                        if (listener != null) listener.onCancle();
                        return;
                    }
                    selected = picker.getValue();
                    if (listener != null) listener.onConfirm(selected, days.get(selected) * 1000L);
                })
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> {
                    if (listener != null) listener.onCancle();
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside ends here, not at a button, and is reported as a cancel too.
        if (listener != null) listener.onCancle();
    }
}
