/*
 * Lists the files found in a fixed backup folder path, showing each file's name and its full path.
 * The folder is listed once, in the constructor. If the folder is missing or cannot be listed, the
 * count is 0 and no rows are drawn. getItem returns a file's path string rather than the File
 * object.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;

import java.io.File;

public class Files_Adapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Stays null when the folder does not exist; numRows is the only guard against indexing it.
     */
    File[] files;
    int numRows;

    public Files_Adapter(Context context, Activity activity){
        super(context, 0);

        this.activity = activity;
        this.context = context;

        //get file path
        String path = "/sdcard/diabeteslog/backup/";

        File backupFolder = new File(path);

        if (backupFolder.exists()){
            files = backupFolder.listFiles();
            // File.listFiles returns null when the path is not a directory or an I/O error occurs,
            // so that case also gives 0 rows.
            numRows = files != null ? files.length : 0;
        } else {
            numRows = 0;
        }

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return numRows;
    }

    @Override
    public Object getItem(int position){
        return files[position].getPath();
    }

    @Override
    public long getItemId(int position){
        // Every row reports the same id, 0.
        return 0;
    }

    static class ViewHolder{
        public TextView txtFileName;
        public TextView txtFilePath;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            viewHolder.txtFilePath = (TextView) convertView.findViewById(R.id.txtFilePath);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The shown name is the path with the folder prefix removed, so
        // /sdcard/diabeteslog/backup/a.db becomes a.db.
        viewHolder.txtFileName.setText(files[position].getPath().replace("/sdcard/diabeteslog/backup/", ""));
        viewHolder.txtFilePath.setText(files[position].getPath());
        return convertView;
    }

}
