/*
 * Subclass of d whose a_ calls f.a, then passes the inherited d_3 to f.access$5300.
 */
package com.igexin.push.core.task;

import com.igexin.push.a.d;

public final class f$27 extends d {
  final f this$0;

  public f$27(f f) {
    this$0 = f;
  }
  
  @Override
  public final void a_() throws Exception {
    f.a();
    f.access$5300(d_3);
  }
}
