/*
 * Reads the mount table once, when the singleton is first created, and answers which mounted
 * partition contains a given path. Mount paths are kept in a list for matching order and in a map
 * from mount path to LinuxPartition.
 */
package com.mivavan.explorer.core.fs.local.root;

import com.mivavan.explorer.core.util.LineParser.LineSplitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PartitionManager {
    private static PartitionManager mInstance;
    
    public static PartitionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PartitionManager();
        }
        
        return mInstance;
    }
    
    private ArrayList mPartitions;
    private HashMap mPartitionMap;
    
    public PartitionManager() {
        mPartitions = new ArrayList();
        mPartitionMap = new HashMap();
        
        getPartitionsInfo();
    }
    
    private void getPartitionsInfo() {
        String output = null;
        try {
            output = ShellInterface.getProcessOutput("cat /proc/mounts");
        } catch (Exception e) {
            // If reading the table fails, both collections stay empty and getPartition returns
            // null for every path.
            return;
        }
        
        LineSplitter spliter = new LineSplitter(output);
        while (!spliter.isEnd()) {
            // Each /proc/mounts line is space separated into device, mount point, filesystem type
            // and comma-separated options, the first of which is ro or rw.
            String[] line = spliter.next('\n').split(" ");
            String devPath = line[0];
            String mntPath = line[1];
            String filesystem = line[2];
            String mode = line[3].split(",")[0];
            
            mPartitions.add(mntPath);
            LinuxPartition partition = new LinuxPartition(devPath, filesystem, mntPath, mode);
            partition.setModes(line[3]);
            
            // A mount path listed twice keeps the later partition in the map, while the list holds
            // the path twice.
            mPartitionMap.put(mntPath, partition);
        }
        
        // Later mounts are matched first by getPartition
        Collections.reverse(mPartitions);
    }
    
    /**
     * Returns the first mount path in reversed /proc/mounts order that path equals or lies under;
     * "/" matches any absolute path.
     */
    public LinuxPartition getPartition(String path) {
        // With / listed before /data, /data is tried first: /data/local matches through the prefix
        // /data/, while /database does not and falls through to /.
        for (String mntPath : (ArrayList<String>)mPartitions) {
            if (path.equals(mntPath) || path.startsWith(mntPath.endsWith("/") ? mntPath : mntPath + "/")) {
                return (LinuxPartition)mPartitionMap.get(mntPath);
            }
        }
        
        return null;
    }
}
