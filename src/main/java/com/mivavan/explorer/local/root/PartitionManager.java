/*
 * Reads the mounted partitions once, from the output of "cat /proc/mounts" run through
 * ShellInterface, and answers which partition holds a given path. Mount points are kept in a list
 * in reverse file order and in a map from mount point to LinuxPartition. getPartition returns the
 * first mount point in that list that equals the path or is a directory prefix of it.
 */
package com.mivavan.explorer.local.root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PartitionManager
{
	private ArrayList<String> mPartitions = new ArrayList<String>();
	private HashMap<String, LinuxPartition> mPartitionMap = new HashMap<String, LinuxPartition>();
	private static PartitionManager mInstance;

	public static PartitionManager getInstance() {
		// Creates the shared instance lazily; the mount table is read only at that moment, so
		// later mounts are not seen.
		return mInstance == null ? mInstance = new PartitionManager() : mInstance;
	}
	
	public PartitionManager() {
		getPartitionsInfo();
	}
	
	private void getPartitionsInfo()
	{
		String processOutput;
		try
		{
			processOutput = ShellInterface
					.getProcessOutput("cat /proc/mounts");
		} catch (Exception e )
		{
			// If the command fails, both collections stay empty and every getPartition call
			// returns null.
			return;
		}
		String[] lines = processOutput.split("\n");
		for (String string : lines)
		{
			String[] infos = string.split(" ");
			String devicePath = infos[0];
			String mountPath = infos[1];
			String fileSystem = infos[2];
			// Fields follow the mounts line layout of device, mount point, type and options; the
			// first option, such as "ro", becomes the permission.
			String permissionMode = infos[3].split(",")[0];
			mPartitions.add(mountPath);
			LinuxPartition part = new LinuxPartition(devicePath,fileSystem, mountPath, permissionMode);
			part.setModes(infos[3]);
			// A duplicate mount point overwrites the earlier map entry while the list keeps both
			// copies.
			mPartitionMap.put(mountPath, part);
		}
		// Reversing puts later lines first, so with "/" listed before "/system", the path
		// "/system/app" matches "/system".
		Collections.reverse(mPartitions);
	}
	
	public LinuxPartition getPartition(String path)
	{
		for (String mountedPath : mPartitions) {
			// The slash check keeps "/data2" from matching mount point "/data"; "/" already ends
			// with a slash and is used as is.
			if (path.equals(mountedPath) || path.startsWith(mountedPath.endsWith("/") ? mountedPath : mountedPath + "/"))
			{
				return mPartitionMap.get(mountedPath);
			}
		}
		return null;
	}
}
