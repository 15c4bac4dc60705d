/*
 * Hands the tapped part to the avatar view's setNewPart and starts auto-saving. It then refreshes
 * the grid so that each cell's highlight follows whether the avatar contains that part.
 */
package com.apps.away.avatarmaker.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.apps.away.avatarmaker.adapters.PartPreviewAdapter;

import ru.valdabex.avatars.parts.AvatarPart;

class PartItemClickListener implements AdapterView.OnItemClickListener {
    final PartGridFragment fragment;

    PartItemClickListener(PartGridFragment partFragment) {
        fragment = partFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PartPreviewAdapter adapter = (PartPreviewAdapter)parent.getAdapter();
        AvatarPart part = (AvatarPart)adapter.getItem(position);
        // A position with no part does nothing.
        if(part != null){
            fragment.activity.getAvatarView().setNewPart(part);
            fragment.activity.startAutoSave();
            adapter.notifyDataSetChanged();
        }
    }
}
