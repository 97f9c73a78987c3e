/*
 * Shows saved drafts in a RecyclerView, one item_fragment_drafts row per DraftModel.
 * onCreateViewHolder inflates a row, and DraftViewHolder looks up its views once. onBindViewHolder
 * copies the model's time, date, title, content and image into those views. A tap on a row opens
 * AddBlogActivity with that draft's id in the dId extra.
 */
package com.melvavik.project.blogitpro.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.AddBlogActivity;
import com.melvavik.project.blogitpro.Model.DraftModel;
import com.melvavik.project.blogitpro.R;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder>{

    private Context context;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list show up once the
     * adapter is notified.
     */
    private ArrayList<DraftModel> draftList;

    FirebaseAuth mAuth;
    String currentUserId;

    public DraftAdapter(Context context, ArrayList<DraftModel> draftList) {
        this.context = context;
        this.draftList = draftList;

        mAuth = FirebaseAuth.getInstance();

        if(mAuth.getCurrentUser() != null){
            currentUserId = mAuth.getCurrentUser().getUid();
        }

    }

    /**
     * Leaves context and draftList null, so the two-argument constructor is needed before this
     * adapter is bound or counted.
     */
    public DraftAdapter() {
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_drafts, parent, false);
        return new DraftAdapter.DraftViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        //Getting data
        DraftModel model = draftList.get(position);
        String uid = model.getUid();
        String draftId = model.getDraftId();
        String time = model.getTime();
        String date = model.getDate();
        String image = model.getDraftImage();
        String title = model.getTitle();
        String blogContent = model.getBlogContent();


        //Setting Data
        holder.timeTv.setText(time);
        holder.dateTv.setText(date);
        holder.titleTv.setText(title);

        //Html.fromHtml --> Convert from String to Text for displaying in blog
        holder.blogContentTv.setText(Html.fromHtml(Html.fromHtml(blogContent).toString()));

        // If the Picasso load call itself throws, the catch shows temp_bg_rainbow instead.
        // Otherwise temp_image_blog stands in until the image arrives.
        try {
            Picasso.get()
                    .load(image)
                    .placeholder(R.drawable.temp_image_blog)
                    .into(holder.blogImageIv);
        } catch (Exception e) {
            Picasso.get()
                    .load(R.drawable.temp_bg_rainbow)
                    .into(holder.blogImageIv);
        }


        //Handle Click
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, AddBlogActivity.class);
            // Sends a fixed value under blog_content_key together with the draft's id under dId.
            intent.putExtra("blog_content_key", "passForInfo*65_");
            intent.putExtra("dId", draftId);
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return draftList.size();
    }

    /**
     * Looks up the row's views once per holder, so each bind only sets their contents.
     */
    public class DraftViewHolder extends RecyclerView.ViewHolder{

        private TextView titleTv, blogContentTv, timeTv, dateTv;
        private ImageView blogImageIv;

        public DraftViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tvTitle);
            blogContentTv = itemView.findViewById(R.id.tvDescription);
            timeTv = itemView.findViewById(R.id.tvTime);
            dateTv = itemView.findViewById(R.id.tvDate);
            blogImageIv = itemView.findViewById(R.id.imgPostIv);
        }
    }
}
