/*
 * Binds AlarmFragment's view fields to the views with matching ids inside the given root view, and
 * clears them again on unbind.
 */
package com.prinono.netcam.activity.home;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class AlarmFragment_ViewBinding implements Unbinder {
  private AlarmFragment target;

  public AlarmFragment_ViewBinding(AlarmFragment target, View source) {
    this.target = target;

    // Each lookup is a required find: a missing id or a view of the wrong type fails here instead
    // of leaving the field null.
    target.img_ignore = Utils.findRequiredViewAsType(source, R.id.img_ignore, "field 'img_ignore'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mMsgListView = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'mMsgListView'", RecyclerView.class);
    target.msgInfo = Utils.findRequiredView(source, R.id.msg_info, "field 'msgInfo'");
  }

  @Override
  public void unbind() {
    AlarmFragment target = this.target;
    // Unbinding is one-shot; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_ignore = null;
    target.mRefreshLayout = null;
    target.mMsgListView = null;
    target.msgInfo = null;
  }
}
