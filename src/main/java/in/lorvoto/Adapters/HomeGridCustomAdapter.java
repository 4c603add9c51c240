/*
 * Supplies a grid with one tile per entry of mThumbIds, each tile showing that drawable and the
 * label at the same index in mThumbNames. Tile views are inflated only when no recycled view is
 * offered, and their text and image views are cached in a ViewHolderItem kept as the view's tag.
 */
package in.lorvoto.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.lorvoto.R;

public class HomeGridCustomAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Paired by index with mThumbNames, so position 2 shows R.drawable.ic_iota labelled "Complex";
     * this array's length sets getCount, so mThumbNames needs at least as many entries.
     */
    public Integer[] mThumbIds = {
            R.drawable.common, R.drawable.vector, R.drawable.ic_iota, R.drawable.funtions,
            R.drawable.pi, R.drawable.binomial, R.drawable.permutation, R.drawable.quadratic,
            R.drawable.relation, R.drawable.conic, R.drawable.sequence
    };

    public String[] mThumbNames = {
            "Basic JEE", "Vector", "Complex", "Functions",
            "Logarithm", "Binomial", "P and C", "Quadratic",
            "Relation", "Conic", "Sequence"
    };

    public HomeGridCustomAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        if (convertView == null) {
            // The context passed to the constructor must be an Activity, because it is cast here
            // to reach its inflater; any other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.home_row_grid, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.textViewItem = convertView.findViewById(R.id.gridTextView);
            viewHolderItem.imageViewItem = convertView.findViewById(R.id.gridImageView);

            //store the holder with the view
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        // Text and image are set on every call, not only after inflating, because a recycled view
        // still shows the tile it held before.
        viewHolderItem.textViewItem.setText(mThumbNames[position]);
        viewHolderItem.textViewItem.setTag(position);
        viewHolderItem.imageViewItem.setImageResource(mThumbIds[position]);

        return convertView;
    }

    //our viewHolder
    //caches our TextView and ImageView
    static class ViewHolderItem {
        TextView textViewItem;
        ImageView imageViewItem;
    }
}
