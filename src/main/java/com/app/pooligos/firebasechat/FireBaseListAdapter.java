package com.app.pooligos.firebasechat;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a Firebase location (or a slice of it). A child listener keeps the models and their keys in
 * the location's order; subclasses bind one model to one inflated row in populateView. Call cleanup() when done.
 */
public abstract class FireBaseListAdapter<T> extends BaseAdapter {

    private Query mRef;
    private Class<T> mModelClass;
    private int mLayout;
    private LayoutInflater mInflater;
    private List<T> mModels;
    /**
     * mKeys runs parallel to mModels: the key at index i belongs to the model at index i. Every
     * change below updates both lists together.
     */
    private List<String> mKeys;
    private ChildEventListener mListener;

    /**
     * @param mRef        The Firebase location to watch for data changes.
     * @param mModelClass The class each child is read into.
     * @param mLayout     The layout of one row; it is inflated and passed to populateView.
     * @param activity    The activity containing the ListView.
     */
    public FireBaseListAdapter(Query mRef, Class<T> mModelClass, int mLayout, Activity activity) {
        this.mRef = mRef;
        this.mModelClass = mModelClass;
        this.mLayout = mLayout;
        mInflater = activity.getLayoutInflater();
        mModels = new ArrayList<>();
        mKeys = new ArrayList<>();
        mListener = this.mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                T model = dataSnapshot.getValue(FireBaseListAdapter.this.mModelClass);
                String key = dataSnapshot.getKey();
                // A null previousChildName means the child comes first in the location's order.
                if (previousChildName == null) {
                    mModels.add(0, model);
                    mKeys.add(0, key);
                } else {
                    // The child goes right after its previous sibling. With keys [a, b, c] and
                    // previous "b", nextIndex is 2, giving [a, b, new, c]. An unknown sibling
                    // gives -1 + 1 = 0, so the child is inserted at the front.
                    int nextIndex = mKeys.indexOf(previousChildName) + 1;
                    mModels.add(nextIndex, model);
                    mKeys.add(nextIndex, key);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                // A change replaces the model in place; its key and position stay the same.
                int index = mKeys.indexOf(dataSnapshot.getKey());
                mModels.set(index, dataSnapshot.getValue(FireBaseListAdapter.this.mModelClass));
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                int index = mKeys.indexOf(dataSnapshot.getKey());
                mKeys.remove(index);
                mModels.remove(index);
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                String key = dataSnapshot.getKey();
                int index = mKeys.indexOf(key);
                // The entry is removed before the new index is looked up, so nextIndex is counted
                // against the list without the moved child.
                mKeys.remove(index);
                mModels.remove(index);
                T model = dataSnapshot.getValue(FireBaseListAdapter.this.mModelClass);
                if (previousChildName == null) {
                    mModels.add(0, model);
                    mKeys.add(0, key);
                } else {
                    int nextIndex = mKeys.indexOf(previousChildName) + 1;
                    mModels.add(nextIndex, model);
                    mKeys.add(nextIndex, key);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // After a cancel the lists keep their last contents but never change again.
                Log.e("FireBaseListAdapter", "Listen was cancelled, no more updates will occur");
            }
        });
    }

    /**
     * Call this when the list is no longer shown, so the listener stops updating the lists.
     */
    public void cleanup() {
        mRef.removeEventListener(mListener);
        mModels.clear();
        mKeys.clear();
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are reused, so populateView must set every field of v and not rely on the
            // freshly inflated state.
            view = mInflater.inflate(mLayout, viewGroup, false);
        }
        T model = mModels.get(i);
        populateView(view, model, i);
        return view;
    }

    /**
     * Binds one model to its row.
     *
     * @param v        The row, inflated from the layout given to the constructor.
     * @param model    The model at this position.
     * @param position The row's position.
     */
    protected abstract void populateView(View v, T model, int position);
}
