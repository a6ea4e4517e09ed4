/*
 * Shows the account tab of the home screen: the cached user's nickname plus entries for the
 * account, settings, feedback, about, a time-limited contact entry and cloud storage. init runs
 * once and sets which entries are visible and whether the about entry shows a red dot. Each
 * onResume reloads the nickname and the settings and feedback red dots, so changes made in the
 * screens opened from here appear on return. Clicks on every entry arrive through one handler that
 * switches on the view id.
 */
package com.prinono.netcam.activity.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.Constants;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.util.FeatureReddotManger;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.setting.AboutActivity;
import com.prinono.netcam.activity.setting.FeedbackActivity;
import com.prinono.netcam.activity.setting.SettingActivity;
import com.prinono.netcam.activity.userInfo.MyAccountActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.oss.OssJumper;
import com.prinono.netcam.widget.CircleImageView;
import com.ys.module.fragment.base.BaseFragment;
import com.ys.module.item.YscocoItemRelativiLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

    public class AccountFragment extends BaseFragment {
        @BindView(R.id.tv_nickname)
        TextView tv_nickname;
        @BindView(R.id.circle_iv_header)
        CircleImageView circle_iv_header;
        @BindView(R.id.rl_setting)
        YscocoItemRelativiLayout rl_setting;
        @BindView(R.id.rl_feedback)
        YscocoItemRelativiLayout rl_feedback;
        @BindView(R.id.rl_contact)
        YscocoItemRelativiLayout rl_contact;
        @BindView(R.id.rl_about)
        YscocoItemRelativiLayout rl_about;

        /**
         * Typed as a plain View, so it can only be shown, hidden or clicked; it is the one entry
         * init may hide for an OEM.
         */
        @BindView(R.id.lay_cloud_storage_service) View rl_cloud_storage_service;
    
        @Override
        protected int setLayoutId() {
            return R.layout.fragment_my;
        }

        @Override
        protected void init() {
            // The contact entry is visible only while isTestTime returns true, so it disappears at
            // the first init after the cutoff passes.
            rl_contact.setVisibility(isTestTime()? View.VISIBLE:View.GONE);
            // Cloud storage entry is hidden for the conring OEM build
            if(Utils.g_current_oem == Utils.g_oem_conring){
                rl_cloud_storage_service.setVisibility(View.GONE);
            }

            // The upgrade flag is read only here, so the about red dot does not change on resume,
            // unlike the settings and feedback dots.
            if(PreferenceUtil.getIsNeedUpgrade(getContext()))
                rl_about.showRedDot(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on every resume keeps the nickname and red dots current after returning
            // from the account, settings or feedback screens.
            initUser();
            refreshReddot();
            notifyDeviceChange();
        }
    
    // The contact entry is only shown up to this fixed point in time
    public boolean isTestTime() {
        boolean test = false;
        try {
            // No time zone is set on the formatter, so the cutoff is read in the device's default
            // zone and the switch-off instant shifts with that zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date(System.currentTimeMillis());
            Date toDid = sdf.parse("2024-08-29 12:00:00");
            // compareTo returns zero or more while the cutoff is at or after now, so the result
            // stays true up to and including the cutoff instant. A parse failure is swallowed and
            // leaves false, which hides the entry.
            if (toDid.compareTo(now) >= 0) test = true;
        } catch (Exception ex) {
        }
        return test;
    }
    
    private void initUser(){
            // If nothing is cached under the account key, the nickname view keeps whatever text it
            // already had.
            AccountInfo info = (AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY());
            if(info!=null){
                String name = info.alias;
                // A null or empty alias shows the NO_SET string instead; for example, an alias of
                // "" gives that placeholder.
                tv_nickname.setText(TextUtils.isEmpty(name)?
                                               getResources().getString(R.string.NO_SET):name);
                String addr = Constants.WEB_ADDR;
                int    port = Constants.WEB_PORT;
                PreferenceUtil.getSessionId(mActivity);
            }
        }

        public void refreshReddot() {
            // Each red dot mirrors whether FeatureReddotManger still reports a new feature for
            // that item's event type.
            rl_setting.showRedDot(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.SETING_ITEM));
            rl_feedback.showRedDot(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.FEED_BACK));
        }
        /**
         * One handler serves all six entries; rl_account has no field here and is bound only for
         * its click.
         */
        @OnClick({R.id.rl_feedback,R.id.rl_setting
                , R.id.rl_contact
                     , R.id.rl_about
                     , R.id.lay_cloud_storage_service
                     , R.id.rl_account
        })
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    // ACCOUNT_VID is passed as 0 to both the account and the settings screens.
                    mActivity.startActivity(new Intent(mActivity, MyAccountActivity.class).putExtra("ACCOUNT_VID", 0));
                    break;
                case R.id.rl_setting:
                    mActivity.startActivity(new Intent(mActivity, SettingActivity.class).putExtra("ACCOUNT_VID", 0));
                    break;
                case R.id.rl_feedback:
                    mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class));
                    break;
                case R.id.rl_about:
                    startActivity(new Intent(mActivity, AboutActivity.class));
                    break;
                case R.id.rl_contact:
                    NotifyDialog dialog = new NotifyDialog(mActivity);
                    dialog.setButtonText(R.string.copy,
                                                R.string.CANCEL);
                    dialog.show(
                                       "如果您使用中遇到问题，欢迎致电咨询，我们的联系电话是 13800000000",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The dialog closes first, then the same number shown in the message
                            // goes to the clipboard under the label Mobile, and a toast confirms
                            // the copy.
                            dialog.dismiss();
                            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Mobile", "13800000000"));
                            Toast.makeText(mActivity, getString(R.string.cope_success), Toast.LENGTH_SHORT).show();
                        }
                    }, null);

                    break;
                case R.id.lay_cloud_storage_service:clickOssLayout();break;

            }
        }

        private void clickOssLayout(){
            // Without network, as reported by Oss.hasNetWord, the click does nothing: no message
            // and no tracking event.
            if (!Oss.getInstance().hasNetWord()) return;
            // The event is recorded before navigating, once for each click that passes the network
            // check.
            MtaManager.trackCustomEvent(mActivity,"CloudStorage_Service","CloudStorage_Service_Device List");
            // The builder takes the activity and page type 1, and jump performs the navigation.
            new  OssJumper
                        .OssJumperBuilder(mActivity)
                        .setPageType(1)
                        .build().jump();
            

        }

        public void notifyDeviceChange() {

        }
        
    }
