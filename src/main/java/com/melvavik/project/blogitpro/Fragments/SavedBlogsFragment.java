/*
 * Shows the current user's entries from the Saves node in a two-column staggered grid, with a
 * count label and an empty-state view. onCreateView inflates the layout, then init resolves the
 * signed-in user id, the database references and the views, and only after that is the list
 * created and the live query registered through ValueListeners. Each time the query result
 * changes, the list and adapter are rebuilt from the full snapshot and the label is updated.
 * onDestroyView detaches every listener registered this way, so no callback reaches the views
 * after they are gone.
 */
package com.melvavik.project.blogitpro.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvavik.project.blogitpro.Adapter.SavedBlogAdapter;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SavedBlogsFragment extends Fragment {
View view;

    private DatabaseReference usersRef,savesRef;

    private String currentUserId;

    private FirebaseAuth mAuth;
    private RecyclerView saveRecyclerView;
    private SavedBlogAdapter saveAdapter;
    private ArrayList<PostModel> saveList;
    private TextView numberOfSaves;
    private LinearLayout emptyView;
    private int countSaves=0;
    /**
     * Records each query and listener added here so they can all be detached together in
     * onDestroyView.
     */
    private final ValueListeners listeners = new ValueListeners();

    public SavedBlogsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view =   inflater.inflate(R.layout.fragment_saved_blogs, container, false);
        // init must run first because the query reads savesRef and currentUserId, which init sets;
        // saveList must also exist before the listener is added, since its callback clears it.
        init();
        saveList = new ArrayList<>();

        displayAllUsersSavedBlogs();



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: the uid is read straight off getCurrentUser().
        currentUserId = mAuth.getCurrentUser().getUid();
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        savesRef = FirebaseDatabase.getInstance().getReference().child("Saves");

        saveRecyclerView = view.findViewById(R.id.recyclerView);
        saveRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        saveRecyclerView.setHasFixedSize(true);

        numberOfSaves = view.findViewById(R.id.number_of_items);
        emptyView = view.findViewById(R.id.empty_view);
    }

    private void displayAllUsersSavedBlogs() {
        // Matches entries whose UserId lies between the uid and the uid followed by a high
        // private-use character, which covers the uid itself and values starting with it; for uid
        // abc, abc and abc7 match but abd does not.
        Query query = savesRef.orderByChild("UserId").startAt(currentUserId).endAt(currentUserId+"\uf8ff");
listeners.add(query, new ValueEventListener() {
    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // The listener delivers the full result on every change, so the list is rebuilt from empty
        // to avoid duplicates, and the adapter is taken off so that no removed row stays.
        saveList.clear();
        saveRecyclerView.setAdapter(null);
        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
            PostModel post = dataSnapshot.getValue(PostModel.class);

            saveList.add(post);
            // A fresh adapter over the same shared list is attached per child, so after the loop
            // the attached one shows every save; with no children the view is left with no
            // adapter.
            saveAdapter = new SavedBlogAdapter(getActivity(),saveList);
            saveRecyclerView.setAdapter(saveAdapter);
        }

        if (snapshot.exists()){
            // The count picks the label: 1 gives "1 save" and 3 gives "3 saves", and any non-zero
            // count hides the empty view.
            countSaves = (int) snapshot.getChildrenCount();

            if(countSaves == 0){
                numberOfSaves.setText("");
                emptyView.setVisibility(View.VISIBLE);
            }
            else if(countSaves == 1){
                numberOfSaves.setText(countSaves+" save");
                emptyView.setVisibility(View.GONE);
            }
            else{
                numberOfSaves.setText(countSaves+" saves");
                emptyView.setVisibility(View.GONE);
            }

        }
        else {
            numberOfSaves.setText("");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

        // A cancelled query shows the database error text as a short toast and leaves the list as
        // it was.
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
});
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
}
