package eu.welvilio.ampokitapenak.lib.utils;

import android.content.Context;

/**
 * Spinner adapter of the expense types, in getIndex() order (7 is mileage, 8 other), showing each
 * type's localized name. The VISA form has no km field, so there mileage cannot be picked.
 */
public class ExpenseTypeAdapter extends ResourceNameAdapter<ExpenseType> {

    private final boolean mVisa;

    public ExpenseTypeAdapter(Context context, boolean visa) {
        super(context);
        mVisa = visa;
        ExpenseType[] types = new ExpenseType[ExpenseType.values().length];
        for (ExpenseType type : ExpenseType.values()) {
            types[type.getIndex()] = type;
        }
        addAll(types);
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mVisa && getItem(position) == ExpenseType.MILEAGE);
    }

    @Override
    int getResId(ExpenseType item) {
        return item.getResId();
    }
}
