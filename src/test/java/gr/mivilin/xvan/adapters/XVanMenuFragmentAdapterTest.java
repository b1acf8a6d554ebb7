package gr.mivilin.xvan.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.R;
import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** Job 1's menu rows: R.layout.xvan_menu_list_item as the adapter binds it, fresh and recycled, for every row. */
@RunWith(RobolectricTestRunner.class)
public class XVanMenuFragmentAdapterTest {

    @Test
    public void everyMenuRowShowsItsTextAndIcon() {
        ListView list = Start.menuList(Start.menu());
        ListAdapter adapter = list.getAdapter();
        View recycled = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            XVanMenuListItem item = (XVanMenuListItem) adapter.getItem(i);
            View row = adapter.getView(i, recycled, list);
            TextView text = row.findViewById(R.id.XvanMenuItemText);
            ImageView image = row.findViewById(R.id.XvanMenuItemImage);
            assertEquals(item.getDescr(), text.getText().toString());
            assertEquals(item.getImageId(), shadowOf(image.getDrawable()).getCreatedFromResId());
            recycled = row;
        }
    }
}
