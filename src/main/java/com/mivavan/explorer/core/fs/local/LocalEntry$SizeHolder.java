package com.mivavan.explorer.core.fs.local;
