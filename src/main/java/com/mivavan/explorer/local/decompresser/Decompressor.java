/*
 * Abstract contract for archive handlers: getChild lists an archive's entries, and extract unpacks
 * the archive into a destination directory.
 */
package com.mivavan.explorer.local.decompresser;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;

public abstract class Decompressor{
	public abstract ArrayList<ExplorerEntry> getChild(ExplorerEntry compressed);
	
	public abstract void extract(ExplorerEntry compressed, ExplorerEntry desDirectory);
	
}
