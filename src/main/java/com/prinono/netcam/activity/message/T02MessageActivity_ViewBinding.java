/*
 * Links T02MessageActivity's annotated fields to views under a root view and sends clicks on
 * del_all_msg and delete to selectAllClick and delMsg. unbind clears those fields and listeners
 * again and may run only once.
 */
package com.prinono.netcam.activity.message;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class T02MessageActivity_ViewBinding implements Unbinder {
    private T02MessageActivity target;

    private View view7f09012d;
    private View view7f09012e;

    public T02MessageActivity_ViewBinding(T02MessageActivity target) {
        // Uses the window's decor view as the root, so every id must be found in the activity's
        // own layout.
        this(target, target.getWindow().getDecorView());
    }

    public T02MessageActivity_ViewBinding(final T02MessageActivity target, View source) {
        this.target = target;

        target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", LinearLayout.class);

        View view;
        // findRequiredView throws when the id is absent. The debouncing listener drops rapid
        // repeat clicks before they reach the activity.
        view = Utils.findRequiredView(source, R.id.del_all_msg, "field 'mDelAllView' and method 'selectAllClick'");
        target.mDelAllView = Utils.castView(view, R.id.del_all_msg, "field 'mDelAllView'", Button.class);
        view7f09012d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.selectAllClick(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.delete, "field 'mDelMsg' and method 'delMsg'");
        target.mDelMsg = Utils.castView(view, R.id.delete, "field 'mDelMsg'", Button.class);
        view7f09012e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.delMsg(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        T02MessageActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tb_title = null;
        target.container = null;
        target.deleteLayout = null;
        target.mDelAllView = null;
        target.mDelMsg = null;

        // Removing the listeners stops the views from keeping the activity reachable through the
        // anonymous click handlers.
        view7f09012d.setOnClickListener(null);
        view7f09012d = null;
        view7f09012e.setOnClickListener(null);
        view7f09012e = null;

    }
}
