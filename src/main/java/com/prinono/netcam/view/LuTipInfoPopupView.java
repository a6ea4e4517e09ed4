/*
 * Builds and at once shows a bottom sheet showing a card's iccid and alias, with three buttons.
 * Every button ends by calling loadNextDevice on LuICCIDFlowCenter's shared instance and
 * dismissing the sheet. The ignore button first records the iccid through ignoreToday, and the
 * charge button first calls the caller's willChange4GFlow. The sheet cannot be closed by the back
 * key or an outside touch, so only these buttons close it.
 */
package com.prinono.netcam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prinono.netcam.R;
import com.prinono.netcam.engine.LuICCIDFlowCenter;

public class LuTipInfoPopupView {

    private Context m_context;
    private BottomSheetDialog bottomSheetDialog;
    LuTipInfoPopupViewInterface mInterface;
    String cid, iccid;

    /**
     * mInterface is assigned after init, but the charge listener reads the field only when
     * clicked, so it sees the value set here.
     */
    public LuTipInfoPopupView(Context fromCtx, String cid,String iccid, String childName, boolean isFreeTrialFlow, LuTipInfoPopupViewInterface mInterface) {
        init(fromCtx, cid,iccid, childName, isFreeTrialFlow);
        this.mInterface = mInterface;
    }

    private void init(Context fromCtx, String cid, String iccid, String alias, boolean isFreeTrialFlow) {
        m_context = fromCtx;
        this.cid = cid;
        this.iccid = iccid;
        bottomSheetDialog = LuTipInfoPopupView.onCreateBottomDialog(fromCtx, R.layout.pupup_dialog_tip_info, false);
        ((TextView) bottomSheetDialog.findViewById(R.id.tv_iccid)).setText(iccid);
        ((TextView) bottomSheetDialog.findViewById(R.id.tv_alias)).setText(alias);
        // Combined with the false passed to onCreateBottomDialog, this leaves the three buttons as
        // the only way to close the sheet.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuICCIDFlowCenter.shareInstance().loadNextDevice();
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuICCIDFlowCenter.shareInstance().ignoreToday(m_context, iccid);
                LuICCIDFlowCenter.shareInstance().loadNextDevice();
                bottomSheetDialog.dismiss();
            }
        });

        // When isFreeTrialFlow is false, the button and tip texts are overwritten here; otherwise
        // the layout's own texts stay.
        if (!isFreeTrialFlow) {
            ((Button) bottomSheetDialog.findViewById(R.id.btn_charge)).setText("点击免费领取体验套餐");
            ((TextView) bottomSheetDialog.findViewById(R.id.tv_tip)).setText("您的流量卡即将用完，请点击[点击免费领取体验套餐]进行领取，以免影响正常使用。");
        }
        bottomSheetDialog.findViewById(R.id.btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willChange4GFlow();
                }
                LuICCIDFlowCenter.shareInstance().loadNextDevice();
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Inflates layoutId into a styled BottomSheetDialog and clears the background of the
     * design_bottom_sheet container so only the layout's own background shows. It shows the dialog
     * before returning, so the caller can look up its views at once.
     */
    public static BottomSheetDialog onCreateBottomDialog(Context context, int layoutId, boolean isCanceled) {
        BottomSheetDialog mDialog;
        mDialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        mDialog.setContentView(layoutId);
        mDialog.setCanceledOnTouchOutside(isCanceled);
        ((View) mDialog.getWindow().findViewById(R.id.design_bottom_sheet)).setBackground(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
        return mDialog;
    }

    public interface LuTipInfoPopupViewInterface {
        public void willChange4GFlow();
    }
}
