/*
 * Names a MergeAdapter subtype that adds no members of its own.
 */
package gr.mivilin.xvan.adapters;

import com.commonsware.cwac.merge.MergeAdapter;

public class XVanHeaderMergeAdapter extends MergeAdapter {

}
