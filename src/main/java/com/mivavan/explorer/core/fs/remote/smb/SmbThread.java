/*
 * Copies and moves files for tasks that involve SMB shares, plugging into the generic
 * CopyingThread walk. When both ends are SMB, the whole operation goes to a single jcifs rename or
 * copy. Otherwise the base class recurses and calls copyFile for each file, which opens a stream
 * into a local or SMB destination directory and leaves the byte transfer to copyStream.
 */
package com.mivavan.explorer.core.fs.remote.smb;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

class SmbThread extends CopyingThread {

	SmbThread(Context context) {
		super(context);
	}
	
	@Override
	protected void updateModifyTime(ExplorerEntry src, ExplorerEntry dest) {
		long time = src.getLastModifiedTimeL();
		if (src.getProtocolType() !=  ProtocolType.FILE && src.getProtocolType() !=  ProtocolType.OTHER ){
			new File(dest.getPath()).setLastModified(time);
		}else{
		    try {
				SmbFile smb = new SmbFile(dest.getPath());
				smb.setLastModified(time); 
			} catch (MalformedURLException e) {
			} catch (SmbException e) {
			}
		}
	}
	
	private void moveSmb(SambaFileEntry src, SambaFileEntry dest) throws ExplorerException{
		try {
			SmbFile smbSrc = SmbConnection.getSmbFile(src);
			// The target is the source's name inside the destination directory, and an existing
			// target is deleted first so the rename can take its place.
			SmbFile smbDest = new SmbFile(SmbConnection.getSmbFile(dest),src.getName());
			if (smbDest.exists()){
				smbDest.delete();
			}
			smbSrc.renameTo(smbDest);
		} catch (SmbException e) {
			SmbConnection.throwNewExpcetion(e);
		} catch (Exception e) {	
			SmbConnection.throwNewExpcetion(e);
		} 
	}
	
	private void copySmb(SambaFileEntry src, SambaFileEntry dest) throws ExplorerException{
		try {
			SmbFile smbSrc = SmbConnection.getSmbFile(src);
			SmbFile smbDest = new SmbFile(SmbConnection.getSmbFile(dest),src.getName());
			smbSrc.copyTo(smbDest);
		} catch (SmbException e) {
			SmbConnection.throwNewExpcetion(e);
		} catch (Exception e) {	
			SmbConnection.throwNewExpcetion(e);
		} 
	}
	
	@Override
	protected int copy(ExplorerEntry src , ExplorerEntry dest , boolean isMove) throws IOException{
		// An SMB-to-SMB pair skips the base-class recursion, so neither updateModifyTime nor the
		// source delete runs for it; the one jcifs call acts on the whole file or directory.
		if (src.getProtocolType() == ProtocolType.SMB && dest.getProtocolType() == ProtocolType.SMB ){
			if (isMove){
				moveSmb((SambaFileEntry) src,(SambaFileEntry) dest);
			}else{
				copySmb((SambaFileEntry) src,(SambaFileEntry) dest);
			}
			return 2; // OK
		}else{
			return super.copy(src, dest,isMove);
		}
	}
	
	@Override
	protected int copyFile(ExplorerEntry src, ExplorerEntry dest,boolean isMove)
			throws IOException {
		
		// Reports zero bytes of the full size before any stream is opened, so the listener sees
		// the file even if opening then fails.
		this.publishProgress(new ProgressHolder[] {
				new ProgressHolder(src, src.getSize(), 0L) });
		
		InputStream is = src.getInputStream();
		OutputStream os =null; 
		try {
		if (dest.isDirectory()){
			// Create the target file inside the destination directory
			if (dest instanceof LocalEntry){
				File destFile = new File(((LocalEntry)dest).getFile(),src.getName());
				destFile.createNewFile();
				os = new FileOutputStream(destFile);
			}else if (dest instanceof SambaFileEntry){
				SmbFile smbDstDir = ((SambaFileEntry)dest).getSmbFile();
				SmbFile smbFile = new SmbFile(smbDstDir,src.getName());
				os = smbFile.getOutputStream();
			}
		}else if (dest.isFile()){
			// do nothing;
		}else{
			throw new IOException("Invalid file type, must SmbFile file or directory");
		}
		} catch (IOException e) {
			is.close();
			throw e;
		}
		// From here on copyStream closes both streams on every path.
		return copyStream(src, is, os);
	}
}
