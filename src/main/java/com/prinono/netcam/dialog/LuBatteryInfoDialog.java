/*
 * Displays the solar voltage, battery voltage, current and charging state from a
 * LuConringBatteryEnter in four text views. The view is inflated and filled in the constructor, so
 * the dialog is ready before show. setBatteryInfo can be called again to refresh the values.
 */
package com.prinono.netcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prinono.netcam.R;
import com.prinono.netcam.dp.bean.LuConringBatteryEnter;

public class LuBatteryInfoDialog extends Dialog {

    private Context mContext;
    protected TextView tv_solar_voltage;
    protected TextView tv_battery_voltage;
    protected TextView tv_charge;
    protected TextView tv_state;

    public LuBatteryInfoDialog(@NonNull Context context, LuConringBatteryEnter enter) {
        super(context, R.style.dialog);
        mContext = context;
        setCanceledOnTouchOutside(false);

        View view = View.inflate(context,R.layout.dialog_battery_info,null);
        tv_charge = view.findViewById(R.id.tv_charge);
        tv_solar_voltage = view.findViewById(R.id.tv_solar_voltage);
        tv_battery_voltage = view.findViewById(R.id.tv_battery_voltage);
        tv_state = view.findViewById(R.id.tv_state);
        // This call comes after the earlier setCanceledOnTouchOutside(false), so it takes effect
        // and an outside touch does close the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(view);
        setBatteryInfo(enter);
    }

    public void setBatteryInfo(LuConringBatteryEnter enter){
        // A null reading shows zero voltages, zero current and the not-charging label.
        if(enter == null){
            tv_solar_voltage.setText("0.0V");
            tv_battery_voltage.setText("0.0V");
            tv_charge.setText("0.0A");
            tv_state.setText("未充电");
        }else{
            // Raw values are scaled for display: voltages are divided by 1000 and current by 10,
            // e.g. 12500 shows as "12.5V" and 25 as "2.5A".
            tv_solar_voltage.setText(enter.getSolarVoltage()/1000.0f + "V");
            tv_battery_voltage.setText(enter.getBatVoltage()/1000.0f + "V");
            tv_charge.setText(enter.getCurrent()/10.0f + "A");
            // Only a charge value of exactly 1 shows the charging label; any other value shows not
            // charging.
            tv_state.setText(enter.getCharge() == 1 ? "充电中":"未充电");
        }
    }
}
