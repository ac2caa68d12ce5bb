package com.mivavan.explorer.core.util;
