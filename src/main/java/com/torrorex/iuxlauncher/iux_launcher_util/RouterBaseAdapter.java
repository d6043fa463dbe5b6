/*
 * Feeds a RecyclerView with a list of EFMRouter rows followed by a variable set of up to five
 * footer rows. Positions below the router count bind a RouterLinearLayout from the list, and later
 * positions map through footer_rows to footer views the caller supplied. initFooterList must run
 * first to register the five footer views in a fixed order. After that, setFooter chooses which
 * footers appear and in what order. The list mutators change only the backing list; setFooter and
 * onExchangeItem are the two members that notify the RecyclerView.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.iuxlauncher.R;

import java.util.ArrayList;

public class RouterBaseAdapter extends RecyclerView.Adapter<RouterBaseAdapter.ItemViewHolder> {

    /**
     * Router rows are shown first, so their list indexes are the adapter positions 0 to size-1.
     */
    ArrayList<EFMRouter> items = new ArrayList<EFMRouter>();

    Context mContext;
    /**
     * Number of valid leading entries in footer_rows. getItemCount adds it to the router count, so
     * stale entries past it are never reached.
     */
    int footer_count;

    /**
     * Filled by initFooterList in the fixed order search, add_manual, search_stop, search_fail,
     * search_fail_wifi, so each footer type's view sits at index type - 1.
     */
    ArrayList<footer_info> footerList;
    /**
     * Footers currently shown, in display order; five slots hold every footer when all flags are
     * set.
     */
    footer_info[] footer_rows;

    private View.OnClickListener mOnClickGroupListener = null;

    private final int TYPE_ITEM = 0;
    private final int TYPE_FOOTER_SEARCH = 1;
    private final int TYPE_FOOTER_ADD_MANUAL = 2;
    private final int TYPE_FOOTER_SEARCH_STOP = 3;
    private final int TYPE_FOOTER_SEARCH_FAIL = 4;
    private final int TYPE_FOOTER_SEARCH_FAIL_WIFI = 5;

    public RouterBaseAdapter(Context pContext, View.OnClickListener pOnClickGroupListener) {
        mContext = pContext;
        mOnClickGroupListener = pOnClickGroupListener;
        footer_count = 0;
        footerList = new ArrayList<>();
        footer_rows = new footer_info[5];
    }

    @Override
    public int getItemCount() {
        // Total rows are routers plus shown footers; for example, 4 routers with 2 footers gives
        // 6.
        return items.size() + footer_count;
    }

    public int getRealItemCount() {
        return items.size();
    }

    public EFMRouter getItem(int position) {
        return items.get(position);
    }

    /**
     * Replace, add, insert, clear and remove here change only the list and do not notify the
     * RecyclerView, so the display catches up only on a later notify call such as the one in
     * setFooter.
     */
    public void setreplace(int postion, EFMRouter item){items.set(postion,item);}

    public void addItem(EFMRouter item) {
        items.add(item);
    }

    /**
     * Inserts at the front, shifting every existing router down one position.
     */
    public void upperaddItem(EFMRouter item) {items.add(0,item);}

    public void clear(){
        items.clear();
    }

    public void Remove(int index){items.remove(index);}

    @Override
    public int getItemViewType(int position) {
        int realItemCount = getRealItemCount();
        if (position < realItemCount) {
            return TYPE_ITEM;
        } else {
            // A footer position is offset past the routers to index footer_rows. For example, with
            // 4 routers and rows [search_fail, search], position 5 gives index 1 and
            // TYPE_FOOTER_SEARCH.
            return footer_rows[position - realItemCount].viewType;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView;
        switch (viewType) {
            case TYPE_FOOTER_SEARCH:
                // Each footer type returns its preregistered view from footerList rather than
                // inflating one. If initFooterList has not run, get throws
                // IndexOutOfBoundsException.
                convertView = footerList.get(0).view;
                break;
            case TYPE_FOOTER_ADD_MANUAL:
                convertView = footerList.get(1).view;
                break;
            case TYPE_FOOTER_SEARCH_STOP:
                convertView = footerList.get(2).view;
                break;
            case TYPE_FOOTER_SEARCH_FAIL:
                convertView = footerList.get(3).view;
                break;
            case TYPE_FOOTER_SEARCH_FAIL_WIFI:
                convertView = footerList.get(4).view;
                break;
            case TYPE_ITEM:
            default:
                // Router rows get a new RouterLinearLayout with group position 0; the real
                // position is written into its tags at bind time.
                convertView = new RouterLinearLayout(mContext, mOnClickGroupListener, 0);
                break;
        }
        return new ItemViewHolder(convertView, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        int realItemCount = getRealItemCount();
        // Footer positions are left unbound, so footer views keep whatever content the caller gave
        // them.
        if (position < realItemCount) {
            EFMRouter item = items.get(position);
            holder.onBind(item,position);
        }
    }

    public void setFooter(boolean search, boolean add_manual,boolean search_stop,boolean search_fail,boolean search_fail_wifi){

        // Rebuilds footer_rows from the start: failure footers go first, then search, add_manual
        // and search_stop. For example, search, add_manual and search_fail set yields
        // [search_fail, search, add_manual] with footer_count 3.
        footer_count = 0;
        int last_index = 0;//마지막 index
        if(search_fail){
            footer_rows[last_index] = footerList.get(3);//search_fail
            last_index++;
            footer_count++;
        }
        if(search_fail_wifi){
            footer_rows[last_index] = footerList.get(4);//search_fail_wifi
            last_index++;
            footer_count++;
        }
        if(search){
            footer_rows[last_index] = footerList.get(0);//search
            last_index++;
            footer_count++;
        }
        if(add_manual){
            footer_rows[last_index] = footerList.get(1);//add_manual
            last_index++;
            footer_count++;
        }
        if(search_stop){
            footer_rows[last_index] = footerList.get(2);//search_stop
            footer_count++;
        }
        // A whole-list refresh is used because both the number and the order of footers can
        // change.
        notifyDataSetChanged();

    }

    /**
     * Must be called once before any footer is shown, because the add order fixes the index that
     * setFooter and onCreateViewHolder use for each footer.
     */
    public void initFooterList(View search, View add_manual,View search_stop,View search_fail,View search_fail_wifi){
        footerList.add(new footer_info(TYPE_FOOTER_SEARCH,search));
        footerList.add(new footer_info(TYPE_FOOTER_ADD_MANUAL,add_manual));
        footerList.add(new footer_info(TYPE_FOOTER_SEARCH_STOP,search_stop));
        footerList.add(new footer_info(TYPE_FOOTER_SEARCH_FAIL,search_fail));
        footerList.add(new footer_info(TYPE_FOOTER_SEARCH_FAIL_WIFI,search_fail_wifi));
    }

    /**
     * 아이템을 이동한다.
     * @param fromPosition 시작하는 index
     * @param toPosition   이동하려고 하는 index
     *
     */
    public boolean onExchangeItem(int fromPosition, int toPosition) {
        // Removing and reinserting shifts the items between the two positions by one; for example,
        // [A,B,C] moving 0 to 2 becomes [B,C,A]. Indexes outside the list make ArrayList throw,
        // and the method always returns true.
        EFMRouter buf = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, buf);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    public boolean checkDragAndDropAvailable(int position){
        // Dragging is allowed only with at least two routers, and only for positions below
        // Global.AddRouterCount.
        if(items.size() > 1 && position < Global.AddRouterCount)
            return true;
        else return false;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        /**
         * Set only for router rows; it stays null in footer holders.
         */
        RouterLinearLayout routerView;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            switch (viewType) {
                case TYPE_FOOTER_SEARCH:
                case TYPE_FOOTER_ADD_MANUAL:
                case TYPE_FOOTER_SEARCH_STOP:
                case TYPE_FOOTER_SEARCH_FAIL:
                case TYPE_FOOTER_SEARCH_FAIL_WIFI:
                    break;
                case TYPE_ITEM:
                default:
                    routerView = (RouterLinearLayout)itemView;
                    break;
            }
        }

        public void onBind(EFMRouter item,int position) {
            switch(viewType) {
                case TYPE_FOOTER_SEARCH:
                case TYPE_FOOTER_ADD_MANUAL:
                case TYPE_FOOTER_SEARCH_STOP:
                case TYPE_FOOTER_SEARCH_FAIL:
                case TYPE_FOOTER_SEARCH_FAIL_WIFI:
                    break;
                case TYPE_ITEM:
                default:
                    // Positions at or past Global.AddRouterCount show the model name with the add
                    // status, icons and support state. Earlier positions show desc with the modify
                    // status. In both cases the row's tags are then set to the position.
                    if (position >= Global.AddRouterCount) {
                        routerView.setNameText(item.model);
                        routerView.setIPText(item.ip);
                        routerView.setStatusText(R.string.ROUTERSEARCH_TEXT_ADDROUTER, R.color.color_addrouter_addtext);
                        // Runs after setStatusText so that, for the three support constants, its
                        // status text and color replace the add status.
                        routerView.setSupportAddrouter(item.supportiux);

                        routerView.setMainIcon(R.drawable.icon_router1);
                        routerView.setActionIcon(R.drawable.add_icon);
                    } else {
                        routerView.setNameText(item.desc);
                        routerView.setIPText(item.ip);
                        routerView.setStatusText(R.string.ROUTERSEARCH_TEXT_MODIFY, R.color.dark_green);

                        routerView.setMainIcon(R.drawable.icon_router2);
                        routerView.setActionIcon(R.drawable.mgr_icon);
                    }

                    //View tag 설정
                    routerView.set_view_tag(position);
                    break;
            }
        }
    }

    @Override
    public long getItemId(int position){
        // The id equals the position, so it changes whenever rows are inserted, removed or moved.
        return position;
    }

    /**
     * Pairs a footer view with the view type that getItemViewType reports for it.
     */
    public class footer_info{
        int viewType;
        View view;
        footer_info(int viewType, View view){
            this.viewType = viewType;
            this.view = view;
        }
    }
}
