/*
 * Copies the fragment's params list into a saved-state Bundle and reads it back, letting the
 * parent injector handle its own state around that.
 */
package gr.mivilin.xvan.fragments;

import android.os.Bundle;

import icepick.Injector;

import java.util.ArrayList;

public class XVanCatalogueFragment$$Icicle<T extends XVanCatalogueFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("gr.mivilin.xvan.fragments.XVanCatalogueFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so params keeps its current value.
    if (state == null) {
      return;
    }
    target.params = (ArrayList) H.getSerializable(state, "params");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "params", target.params);
  }
}
