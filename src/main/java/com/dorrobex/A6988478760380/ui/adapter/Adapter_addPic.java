/*
 * Feeds a grid with the picked bitmaps followed by one extra "add" cell, capped at five cells.
 * getView builds a new cell for each position. The cell one past the last bitmap shows the add
 * icon, and every other cell shows its bitmap. Tapping a cell's delete icon hands the position
 * back to the hosting Activity_upLoadPic, so the context passed in must be that activity. update
 * removes a bitmap and redraws, while setDataSet swaps the list without redrawing.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrobex.A6988478760380.ui.Activity_upLoadPic;
import com.equwei.quweilicai.R;

import java.util.ArrayList;

public class Adapter_addPic extends BaseAdapter {
    private Context context;
    private ArrayList<Bitmap> bitmaps;

    public Adapter_addPic(Context context, ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        this.context = context;
    }
    
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller has to refresh
     * the grid itself.
     */
    public void setDataSet(ArrayList<Bitmap> bitmaps)
    {
        this.bitmaps=bitmaps;
    }

    // one extra cell for the "add" button, at most five cells in total
    @Override
    public int getCount() {
        // With 3 bitmaps this gives 4 cells, the last one being the add cell. With 5 or more
        // bitmaps it gives 5 cells: position never reaches bitmaps.size(), so no add cell appears
        // and any bitmaps past the fifth are not shown.
        return bitmaps.size()<5?bitmaps.size()+1:5;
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
     * Removes the entry by index from the list this adapter holds, then redraws the grid. A
     * position outside the list throws IndexOutOfBoundsException.
     */
    public void update(int position) {
        bitmaps.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // The recycled view is ignored and a fresh cell is inflated every call, so nothing set for
        // an earlier position carries over.
        view = LayoutInflater.from(context).inflate(R.layout.grid_view_item,
                null);

        ImageView iv_deleteImageView = (ImageView) view
                .findViewById(R.id.item_deleteIcon);
        ImageView mainIv = (ImageView) view
                .findViewById(R.id.MainActivityImage);
        
        iv_deleteImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                  ((Activity_upLoadPic)context).doDeleteImgWork(position);
            }
        });

        view.setTag(R.id.MainActivityImage, false);
        
        // A position equal to the list size is the extra add cell. The add icon goes on the
        // background, and no image bitmap is set.
        if(position==bitmaps.size()){
            mainIv.setBackgroundResource(R.drawable.icon_add);
        }else{
            mainIv.setImageBitmap(bitmaps.get(position));
        }
        
        view.setPadding(10, 10, 10, 10);
        return view;
    }

}
