/*
 * Shows up to five bitmaps in a read-only grid, each captioned with the name at the same index in
 * arrPicName. The lists are paired by index, so arrPicName needs at least as many entries as there
 * are bitmaps shown. There is no add cell and no delete icon. update removes only the bitmap at a
 * position and then redraws.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.equwei.quweilicai.R;

import java.util.ArrayList;

public class Adapter_showPic extends BaseAdapter {
    private Context context;
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<String> arrPicName;
    public Adapter_showPic(Context context, ArrayList<Bitmap> bitmaps, ArrayList<String> arrPicName) {
        this.bitmaps = bitmaps;
        this.arrPicName = arrPicName;
        this.context = context;
    }
    
    /**
     * Replaces only the bitmap list. The name list is kept, and no redraw is triggered.
     */
    public void setDataSet(ArrayList<Bitmap> bitmaps)
    {
        this.bitmaps=bitmaps;
    }

    @Override
    public int getCount() {
        // Caps the grid at five cells, so 7 bitmaps show 5 cells and 3 bitmaps show 3.
        return bitmaps.size()<5?bitmaps.size():5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    
    /**
     * Removes by index from bitmaps only, then redraws. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void update(int position) {
        bitmaps.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // A new cell is inflated on every call and the recycled view is not reused.
        view = LayoutInflater.from(context).inflate(R.layout.show_pic_grid_view_item,
                null);
        ImageView mainIv = (ImageView) view
                .findViewById(R.id.MainActivityImage);
        TextView tvName = (TextView) view
                .findViewById(R.id.tvName);

        view.setTag(R.id.MainActivityImage, false);
        // Prints the list size, and then the position, to standard output each time a cell is
        // built.
        System.out.println("DrawableId.size()===="+bitmaps.size());
        if(position!=bitmaps.size()){
            System.out.println("position===="+position);
            // The image and the caption come from the same index of the two lists.
            mainIv.setImageBitmap(bitmaps.get(position));
            tvName.setText(arrPicName.get(position));
        }
        
        view.setPadding(10, 10, 10, 10);
        return view;
    }

}
