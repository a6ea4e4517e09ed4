/*
 * Connects AccountFragment to its layout: the constructor finds each view in the given root,
 * stores it in the fragment's fields and attaches a debouncing click listener that forwards to
 * onViewClick. Each clickable view is also kept in a field of this class so that unbind can later
 * remove its listener. unbind clears the fragment's view fields and those listeners. It can
 * succeed only once; a second call throws.
 */
package com.prinono.netcam.activity.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.widget.CircleImageView;
import com.ys.module.item.YscocoItemRelativiLayout;

    public class AccountFragment_ViewBinding implements Unbinder {
        /**
         * Set in the constructor and nulled by unbind; a null target marks the bindings as already
         * cleared.
         */
        private AccountFragment target;
    
        /**
         * One field per clickable view, holding the exact view whose listener unbind must reset
         * even after the fragment's own fields have been nulled.
         */
        private View view7f090829;
        private View view7f090834;
        private View view7f090823;
        private View view7f090816;
        private View view7f0906f7;
        private View view7f090817;
    
        public AccountFragment_ViewBinding(final AccountFragment target, View source) {
            this.target = target;
            // findRequiredViewAsType throws if the id is missing from the layout or the view has
            // another type, so a layout mismatch fails at bind time rather than as a later null.
            target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
            target.circle_iv_header = Utils.findRequiredViewAsType(source, R.id.circle_iv_header, "field 'circle_iv_header'", CircleImageView.class);
            View view = Utils.findRequiredView(source, R.id.rl_feedback, "field 'rl_feedback' and method 'onViewClick'");
            target.rl_feedback = Utils.castView(view, R.id.rl_feedback, "field 'rl_feedback'", YscocoItemRelativiLayout.class);
            view7f090829 = view;
            // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
            // fast double tap opens a screen once rather than twice.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                }
            });
            view = Utils.findRequiredView(source, R.id.rl_setting, "field 'rl_setting' and method 'onViewClick'");
            target.rl_setting = Utils.castView(view, R.id.rl_setting, "field 'rl_setting'", YscocoItemRelativiLayout.class);
            view7f090834 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                }
            });
            view = Utils.findRequiredView(source, R.id.rl_contact, "field 'rl_contact' and method 'onViewClick'");
            target.rl_contact = Utils.castView(view, R.id.rl_contact, "field 'rl_contact'", YscocoItemRelativiLayout.class);
            view7f090823 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                }
            });
            view = Utils.findRequiredView(source, R.id.rl_about, "field 'rl_about' and method 'onViewClick'");
            target.rl_about = Utils.castView(view, R.id.rl_about, "field 'rl_about'", YscocoItemRelativiLayout.class);
            view7f090816 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                }
            });
            // Stored without a cast, matching the plain View type of rl_cloud_storage_service.
            view = Utils.findRequiredView(source, R.id.lay_cloud_storage_service, "field 'rl_cloud_storage_service' and method 'onViewClick'");
            target.rl_cloud_storage_service = view;
            view7f0906f7 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                }
            });
        // rl_account has no fragment field, so only its listener is set, and the view is kept
        // solely so unbind can clear it.
        view=Utils.findRequiredView(source,R.id.rl_account,"method 'onViewClick'");
            view7f090817=view;
            view.setOnClickListener(new DebouncingOnClickListener(){
                    @Override
                    public void doClick(View p0){
                                           target.onViewClick(p0);
                    }});}

        @Override
        public void unbind() {
            AccountFragment target = this.target;
            // Guards against a second unbind; clearing target next makes every later call fail
            // here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
    
            // Dropping these references lets the fragment's views be released together with the
            // layout.
            target.tv_nickname = null;
            target.circle_iv_header = null;
            target.rl_feedback = null;
            target.rl_setting = null;
            target.rl_contact = null;
            target.rl_about = null;
            target.rl_cloud_storage_service = null;
    
            // Removing each listener stops the views from keeping the fragment reachable through
            // the captured target.
            view7f090829.setOnClickListener(null);
            view7f090829 = null;
            view7f090834.setOnClickListener(null);
            view7f090834 = null;
            view7f090823.setOnClickListener(null);
            view7f090823 = null;
            view7f090816.setOnClickListener(null);
            view7f090816 = null;
            view7f0906f7.setOnClickListener(null);
            view7f0906f7 = null;
            view7f090817.setOnClickListener(null);
            view7f090817 = null;
        }
    }
