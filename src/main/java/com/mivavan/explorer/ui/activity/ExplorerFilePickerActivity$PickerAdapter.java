package com.mivavan.explorer.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.MimeTypeFilter;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;

/**
 * List adapter for the picker. Tapping a directory opens it, and tapping anything else is handed
 * to returnValue.
 */
class ExplorerFilePickerActivity$PickerAdapter extends ExplorerAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    final ExplorerFilePickerActivity activity;

    public ExplorerFilePickerActivity$PickerAdapter(ExplorerFilePickerActivity activity, Context context, String mimeType)
    {
      super(context);
      this.activity = activity;
      loadSetting();
      setFilter(new MimeTypeFilter(context, mimeType, true));
    }

    public void changeFilter(String mimeType)
    {
      setFilter(new MimeTypeFilter(this.mContext, mimeType, true));
    }

    /**
     * Returns false when there is no parent or the parent cannot be read. The activity then
     * finishes.
     */
    public boolean moveBack()
    {
      boolean isHandled = true;  ExplorerEntry parent;
      try
      {
        parent = getCurrentDirectory().getParent(this.mContext);
      }
      catch (IOException e)
      {
          SuperToast.showError(this.mContext, e.getMessage());
        e.printStackTrace();
        parent = null;
      }
      if (parent != null)
        setCurrentDirectory(parent);
      else
        isHandled = false;
      return isHandled;
    }

    public void onClick(View view)
    {
      // Picks the directory currently shown, which only shortcut mode offers.
      if (view.getId() == R.id.btn_choose_directory)
        this.activity.returnValue(getCurrentDirectory());
    }

    public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
    {
      ExplorerEntry entry = getItem(position);
      if (entry.isDirectory())
        setCurrentDirectory(entry);
      else
        this.activity.returnValue(entry);
    }

    /**
     * Keeps the path label in step with every directory change. This needs activity.mPathText to
     * be bound first.
     */
    public void setCurrentDirectory(ExplorerEntry directory)
    {
      super.setCurrentDirectory(directory);
      this.activity.mPathText.setText(directory.getDisplayPath());
    }
}
