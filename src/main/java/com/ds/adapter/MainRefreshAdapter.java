/*
 * Binds a list of MainArticle posts into feed rows: avatar through Glide, title, optional
 * description, comment and praise counts, nickname, an image grid, and labels derived from topic
 * type and the corp flag. Rows are recycled through a ViewHolder tag, so each bind sets or resets
 * every view it uses. The list passed in is kept as is and read on every call.
 */
package com.ds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ds.entity.MainArticle;
import com.ds.hanfuqing.R;
import com.ds.nineimage.NineGridViewLayout;
import com.ds.utils.StaticData;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MainRefreshAdapter extends BaseAdapter {


    private List<MainArticle> dataRef;
    private Context context;

    private BitmapUtils bitmapUtils;
    private ImageLoader mLoader;

    public MainRefreshAdapter(Context context, List<MainArticle> data){
        this.context = context;
        this.dataRef = data;
        bitmapUtils=new BitmapUtils(context);
    }


    @Override
    public int getCount() {
        return this.dataRef.size();
    }

    @Override
    public Object getItem(int i) {

        return this.dataRef.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Shared by all getView calls and reassigned on each one, so it only stands for the row
     * currently being bound.
     */
    ViewHolder holder =null;




    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_dum_a_item_my, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        MainArticle article = dataRef.get(i);


        RequestOptions options3 = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);


        // The full request uses the shared StaticData.options. The thumbnail is a second,
        // option-free request for the same URL, so something shows while the main image loads.
        Glide.with(context)
                .load(article.getImgUrl())//正常加载原图
                .apply(StaticData.options)
                .thumbnail(Glide.with(context)
                        .load(article.getImgUrl()))//加载缩略图
                .into(holder.itemHeadImg);



        holder.itemTtitle.setText(article.getTitle());

        // Null and empty descriptions both hide the view. VISIBLE is set again explicitly because
        // a recycled row may have been hidden by an earlier bind.
        if (article.getDescription() != null && !article.getDescription().equals("")) {
            holder.itemDescription.setText(article.getDescription());
            holder.itemDescription.setVisibility(View.VISIBLE);

        }else
        {
            holder.itemDescription.setVisibility(View.GONE);
        }


        // Appending "" turns each count into text before it reaches setText.
        holder.comments.setText(article.getComments() + "");
        holder.topicPrise.setText(article.getPraiseCount() + "");
        holder.itemNickName.setText(article.getnickName());
        holder.nineGrid.setSpacing(5);
        holder.nineGrid.setIsShowAll(false);
        holder.nineGrid.setUrlList(article.getSbjImgUrl());


        // Type "4" shows " 头条 ", "9" shows " 公告 ", and anything else clears the label so a
        // recycled row keeps no old text. getTopicType must be non-null here.
        if(article.getTopicType().equals("4"))
        {
            holder.lable_topicType.setText(" 头条 ");
        }else if(article.getTopicType().equals("9"))
        {
            holder.lable_topicType.setText(" 公告 ");
        }else
        {
            holder.lable_topicType.setText("");
        }



        // The corp block shows only when getIsCorp is exactly "True", case-sensitive. Both
        // activity labels are blanked first, then type "2" fills the call label and type "3" the
        // report label, so at most one has text. For example, a corp post of type "3" shows the
        // corp name and "活动报道".
        if(article.getIsCorp().equals("True"))
        {
            holder.linearLayout_topicl_label.setVisibility(View.VISIBLE);
            holder.lable_topicl.setText(article.getCorpName());
            holder.lable_topicl_actcall.setText("");
            holder.lable_topicl_actdisplay.setText("");

            if(article.getTopicType().equals("2"))
            {
                holder.lable_topicl_actcall.setText("活动召集");
            }

            if(article.getTopicType().equals("3"))
            {
                holder.lable_topicl_actdisplay.setText("活动报道");
            }

        }else
        {
            holder.linearLayout_topicl_label.setVisibility(View.GONE);
        }




        return view;
    }

    /**
     * Only tells the list to redraw from dataRef, so new items must already be in the list given
     * to the constructor.
     */
    public void addAll(List<MainArticle> list){
        notifyDataSetChanged();
    }


    /**
     * Holds each row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder{

        LinearLayout  linearLayout_topicl_label;
        private TextView  lable_topicl;
        private TextView  lable_topicl_actcall;
        private TextView  lable_topicl_actdisplay;
        private TextView  lable_topicType;
        private ImageView itemImg;
        private ImageView itemHeadImg;
        private TextView itemNickName;
        private TextView itemTtitle;
        private TextView itemDescription;
        private TextView comments;
        private TextView topicPrise;
        private NineGridViewLayout nineGrid;

        public ViewHolder(View v){
            linearLayout_topicl_label=(LinearLayout) v.findViewById(R.id.linearLayout_topicl_label);
            lable_topicl=(TextView) v.findViewById(R.id.lable_topicl);
            lable_topicl_actcall=(TextView) v.findViewById(R.id.lable_topicl_actcall);
            lable_topicl_actdisplay=(TextView) v.findViewById(R.id.lable_topicl_actdisplay);
            lable_topicType=(TextView) v.findViewById(R.id.lable_topicType);
            itemNickName=(TextView) v.findViewById(R.id.item_txt_NickName);
            topicPrise=(TextView) v.findViewById(R.id.btm_txt_argee);
            nineGrid=(NineGridViewLayout) v.findViewById(R.id.nineGrid);
            itemImg = (ImageView) v.findViewById(R.id.item_img);
            itemHeadImg = (ImageView) v.findViewById(R.id.item_head_img);
            itemTtitle = (TextView) v.findViewById(R.id.item_txt_title);
            itemDescription = (TextView) v.findViewById(R.id.item_txt_description);
            comments = (TextView) v.findViewById(R.id.btm_txt_commenta);

        }
    }

}
