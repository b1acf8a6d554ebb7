/*
 * Stores a required grid-parsing object in a Bundle under "gridXml" and attaches that Bundle to a
 * catalogue fragment as its arguments. The fragment later calls injectArguments to copy the value
 * back into its gridXml field, which fails with IllegalStateException if the arguments or the key
 * are missing.
 */
package gr.mivilin.xvan.fragments;

import android.os.Bundle;

import gr.mivilin.xvan.grid.XVanGridXMLParsing;

public final class XVanCatalogueFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Constructor
   */
  public XVanCatalogueFragmentBuilder(XVanGridXMLParsing gridXml) {
    mArguments.putParcelable("gridXml", gridXml);
  }

  /**
   * Static method that creates a new fragment
   */
  public static XVanCatalogueFragment newXVanCatalogueFragment(XVanGridXMLParsing gridXml) {
    return new XVanCatalogueFragmentBuilder(gridXml).build();
  }

  /**
   * Injects the arguments to the Fragment
   */
  public static final void injectArguments(XVanCatalogueFragment f) {
    Bundle args = f.getArguments();

    if (args == null) {
      throw new IllegalStateException("No arguments set");
    }

    if (!args.containsKey("gridXml")) {
      throw new IllegalStateException("required argument gridXml is not set");
    }
    f.gridXml = (XVanGridXMLParsing) args.getParcelable("gridXml");
  }

  public XVanCatalogueFragment build() {
    XVanCatalogueFragment fragment = new XVanCatalogueFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Lets a caller supply its own fragment, such as a subclass, and returns it typed as that class.
   */
  public <F extends XVanCatalogueFragment> F build(F f) {
    f.setArguments(mArguments);
    return f;
  }
}
