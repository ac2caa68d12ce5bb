/*
 * Selects apps by price, and in CategoryFilter also by category, and copies the ones that pass
 * into a new list in their original order. paidType chooses between all, free-only and paid-only.
 */
package com.mivavan.common.activity.anttekapps;

import java.util.ArrayList;

public class AppFilter {
    
    // 100 = all apps, 101 = free apps only, 102 = paid apps only
    protected int paidType;
    
    public AppFilter(int paidType) {
        this.paidType = paidType;
    }
    
    /**
     * A price counts as free only when it is exactly 0. Any paidType other than 101 or 102 lets
     * every app through.
     */
    public boolean isValid(AppInfo app) {
        switch (paidType) {
            case 101:
                return app.getPrice() == 0;
            case 102:
                return app.getPrice() != 0;
            default:
                return true;
        }
    }
    
    public ArrayList<AppInfo> filter(AppInfo...input) {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo explorerEntry : input) {
            if (isValid(explorerEntry)) {
                result.add(explorerEntry);
            }
        }
        return result;
    }
    
    /**
     * Leaves input untouched; an empty input gives an empty list.
     */
    public ArrayList<AppInfo> filter(ArrayList<AppInfo> input) {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo explorerEntry : input) {
            if (isValid(explorerEntry)) {
                result.add(explorerEntry);
            }
        }
        return result;
    }
    
    public static class CategoryFilter extends AppFilter{
        
        private int category = 0;
        
        public CategoryFilter(int category, int paidType) {
            super(paidType);
            this.category = category;
        }
        
        @Override
        public boolean isValid(AppInfo app) {
            // The price check runs first. category is boxed to Integer, so contains compares by
            // value.
            return super.isValid(app) && (app.getCategories().contains(category));
        }
        
    }
    
}
