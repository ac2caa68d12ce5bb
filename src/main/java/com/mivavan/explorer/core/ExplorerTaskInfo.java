/*
 * Mutable record of one explorer task: source and destination entries, status, bit flags and text.
 * Equality and hashing rest on id alone.
 */
package com.mivavan.explorer.core;

import com.mivavan.explorer.core.fs.ExplorerEntry;

public class ExplorerTaskInfo {
    public long id;
    public int status;
    public int flag;

    public ExplorerEntry src;
    public ExplorerEntry dest;

    public long createdTime;
    public String title;
    public String reason;
    public ProtocolType type;

    /**
     * Bit value 2 marks a move. For example, flag 6 sets both this bit and the view-request bit 4.
     */
    public boolean isMove() {
        return (flag & 2) != 0;
    }

    public boolean isViewRequest() {
        return (flag & 4) != 0;
    }

    /**
     * Folds the 64-bit id into an int. For id 4294967297, the xor gives 4294967296, which casts to
     * 0, so the hash is 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExplorerTaskInfo other = (ExplorerTaskInfo) obj;
        return id == other.id;
    }

}
