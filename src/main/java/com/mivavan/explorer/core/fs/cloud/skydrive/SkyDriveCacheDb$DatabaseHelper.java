package com.mivavan.explorer.core.fs.cloud.skydrive;
