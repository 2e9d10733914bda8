/*
 * Moves typed key/value settings across a ContentResolver in both directions, and also reads and
 * writes local stores directly. The update* methods pack one value into ContentValues under its
 * key and pass the key as the selection. The query* methods read column "value" from the returned
 * cursor and fall back to the caller's default on a null cursor or any exception. The save*,
 * build*Cursor and removeValue methods use SharedPreferences when model is 1 and the KeyValueStore
 * otherwise, writing or deleting the key, or wrapping the stored value in a one-column cursor
 * whose getter reads the store. Booleans travel inverted on both sides, with 0 meaning true.
 */
package app.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import app.tracking.SdkGlobal;

import app.util.KeyValueStore;
import app.util.ProviderChecks;

public final class ContentProviderUtils {

    /**
     * Sends one string through ContentResolver.update, with the key doubling as both the column
     * name in the values and the selection string; failures are reported rather than thrown, so
     * callers get no signal that the write was lost.
     */
    public static void updateString(ContentResolver resolver, String key, String value, String uriString) {
        // The value passes through the same key check as the key itself, so a string value that
        // fails isValidKey is dropped silently; the other update methods check only the key.
        if (ProviderChecks.isValidKey(key) && ProviderChecks.isValidKey(value) && ProviderChecks.isResolverReady(resolver)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                // Returns nothing from update; the row count the resolver returns is discarded.
                resolver.update(Uri.parse(uriString), contentValues, key, null);
            } catch (Exception exception) {
                SdkGlobal.getInstance().getDataReporter().reportError(exception);
            }
        }
    }

    /**
     * The key is sent as the selection, so the other side must find the value by that string
     * alone; any failure, including a cursor without a "value" column, returns defaultValue.
     */
    public static String queryString(ContentResolver resolver, String key, String defaultValue, String uriString) {
        // try-with-resources closes the cursor on every path, including the early default return
        // and the exception path.
        try (Cursor cursor = resolver.query(Uri.parse(uriString), null, key, null, null)) {
            if (cursor == null) {
                return defaultValue;
            }
            // The result of moveToFirst is ignored: cursors from the build*Cursor methods in this
            // class wrap an empty MatrixCursor, and their overridden getters ignore row position
            // and read the store directly.
            cursor.moveToFirst();
            // getColumnIndex returns -1 if "value" is missing; the resulting exception falls into
            // the catch and yields defaultValue.
            String string = cursor.getString(cursor.getColumnIndex("value"));
            // Only a null string falls back to the default; an empty string is returned as is.
            return string == null ? defaultValue : string;
        } catch (Exception exception) {
            SdkGlobal.getInstance().getDataReporter().reportError(exception);
            return defaultValue;
        }
    }

    /**
     * Same flow as updateString, but only the key is checked before the boolean is sent.
     */
    public static void updateBoolean(ContentResolver resolver, String key, boolean value, String uriString) {
        if (ProviderChecks.isValidKey(key) && ProviderChecks.isResolverReady(resolver)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                resolver.update(Uri.parse(uriString), contentValues, key, null);
            } catch (Exception exception) {
                SdkGlobal.getInstance().getDataReporter().reportError(exception);
            }
        }
    }

    /**
     * A null cursor or an exception yields defaultValue; otherwise the stored value decides, with
     * 0 meaning true.
     */
    public static boolean queryBoolean(ContentResolver resolver, String key, boolean defaultValue, String uriString) {
        try (Cursor cursor = resolver.query(Uri.parse(uriString), null, key, null, null)) {
            if (cursor == null) {
                return defaultValue;
            }
            // Example: buildBooleanCursor maps a stored true to 0, so this returns 0 == 0, which
            // is true; a stored false maps to 1 and returns false.
            cursor.moveToFirst();
            // The provider reports true as 0
            return cursor.getInt(cursor.getColumnIndex("value")) == 0;
        } catch (Exception exception) {
            SdkGlobal.getInstance().getDataReporter().reportError(exception);
            return defaultValue;
        }
    }

    /**
     * Same flow as updateBoolean, for an int value.
     */
    public static void updateInt(ContentResolver resolver, String key, int value, String uriString) {
        if (ProviderChecks.isValidKey(key) && ProviderChecks.isResolverReady(resolver)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                resolver.update(Uri.parse(uriString), contentValues, key, null);
            } catch (Exception exception) {
                SdkGlobal.getInstance().getDataReporter().reportError(exception);
            }
        }
    }

    /**
     * A null cursor or an exception yields defaultValue.
     */
    public static int queryInt(ContentResolver resolver, String key, int defaultValue, String uriString) {
        try (Cursor cursor = resolver.query(Uri.parse(uriString), null, key, null, null)) {
            if (cursor == null) {
                return defaultValue;
            }
            cursor.moveToFirst();
            // Unlike queryString, there is no null fallback here. A wrapped cursor from
            // buildIntCursor returns -1 if the key vanished or holds another type, and that -1 is
            // passed on instead of defaultValue.
            return cursor.getInt(cursor.getColumnIndex("value"));
        } catch (Exception exception) {
            SdkGlobal.getInstance().getDataReporter().reportError(exception);
            return defaultValue;
        }
    }

    /**
     * Same flow as updateInt, for a long value.
     */
    public static void updateLong(ContentResolver resolver, String key, long value, String uriString) {
        if (ProviderChecks.isValidKey(key) && ProviderChecks.isResolverReady(resolver)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                resolver.update(Uri.parse(uriString), contentValues, key, null);
            } catch (Exception exception) {
                SdkGlobal.getInstance().getDataReporter().reportError(exception);
            }
        }
    }

    /**
     * A null cursor or an exception yields defaultValue; a wrapped cursor from buildLongCursor can
     * still yield -1 when its store read fails.
     */
    public static long queryLong(ContentResolver resolver, String key, long defaultValue, String uriString) {
        try (Cursor cursor = resolver.query(Uri.parse(uriString), null, key, null, null)) {
            if (cursor == null) {
                return defaultValue;
            }
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex("value"));
        } catch (Exception exception) {
            SdkGlobal.getInstance().getDataReporter().reportError(exception);
            return defaultValue;
        }
    }

    /**
     * Requests removal by sending the key as selection with null values; each save* method in this
     * class treats a null ContentValues as "remove this key".
     */
    public static void clearValue(ContentResolver resolver, String key, String uriString) {
        if (ProviderChecks.isValidKey(key) && ProviderChecks.isResolverReady(resolver)) {
            try {
                // Null values are passed on purpose; see the save* methods' null-ContentValues
                // branch.
                resolver.update(Uri.parse(uriString), null, key, null);
            } catch (Exception exception) {
                SdkGlobal.getInstance().getDataReporter().reportError(exception);
            }
        }
    }

    /**
     * Returns 1 once a write has been attempted and 0 otherwise. A 0 comes from a missing target
     * store, a removal, an empty key, or a missing value or one getAsString yields as null. An
     * exception during the write is logged, and 1 is still returned.
     */
    public static int saveString(ContentValues contentValues, String key, int model,
                                 KeyValueStore seSharedPreferences, SharedPreferences sharedPreferences) {
        // model 1 selects the Android SharedPreferences; any other number, including 0 or
        // negatives, selects the KeyValueStore.
        if (model == 1) {
            if (sharedPreferences == null) {
                return 0;
            } else {
                // A null ContentValues is the removal request (as sent by clearValue); it deletes
                // the key and still returns 0, so callers cannot tell a removal from a rejected
                // write by the result.
                if (contentValues == null) {
                    try {
                        sharedPreferences.edit().remove(key).apply();
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 0;
                }
                // getAsString converts non-string values with toString, so only a missing key or a
                // stored null is rejected here.
                if (TextUtils.isEmpty(key) || contentValues.getAsString(key) == null) {
                    return 0;
                }
                try {
                    sharedPreferences.edit().putString(key, contentValues.getAsString(key)).apply();
                } catch (Exception e) {
                    SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                }
            }
        } else if (seSharedPreferences == null) {
            return 0;
        } else {
            if (contentValues == null) {
                try {
                    seSharedPreferences.remove(key);
                } catch (Exception e) {
                    SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                }
                return 0;
            }
            if (TextUtils.isEmpty(key) || contentValues.getAsString(key) == null) {
                return 0;
            }
            try {
                seSharedPreferences.putString(key, contentValues.getAsString(key));
            } catch (Exception e) {
                SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
            }
        }
        // Both store branches fall through to this single success return.
        return 1;
    }

    /**
     * Returns null when the store is missing or lacks the key, which makes queryString return its
     * default. The returned cursor has no rows: only getString is overridden, and it reads the
     * store on each call, so it reflects writes made after the cursor was built.
     */
    public static CursorWrapper buildStringCursor(String key, int model, KeyValueStore seSharedPreferences,
                                                  SharedPreferences sharedPreferences) {
        if (model == 1) {
            // The contains check happens once, at build time; if the key is removed later,
            // getString returns the "" default instead.
            if (sharedPreferences == null || !sharedPreferences.contains(key)) {
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            // The MatrixCursor supplies the "value" column so that getColumnIndex("value") in
            // queryString resolves to 0; the override ignores that index.
            return new CursorWrapper(matrixCursor) {
                @Override
                public String getString(int columnIndex) {
                    try {
                        // Both "" and the catch fallback reach queryString as non-null strings, so
                        // its defaultValue is not used in these cases.
                        return sharedPreferences.getString(key, "");
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return "";
                }
            };
        } else if (seSharedPreferences == null || !seSharedPreferences.contains(key)) {
            return null;
        } else {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public String getString(int columnIndex) {
                    try {
                        return seSharedPreferences.getString(key, "");
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return "";
                }
            };
        }
    }

    /**
     * Same contract as saveString. getAsInteger also accepts numbers of other types and numeric
     * strings; it returns null for unparsable text, which yields 0. In the KeyValueStore branch,
     * exceptions from the store are not caught here.
     */
    public static int saveInt(ContentValues contentValues, String key, int model,
                              KeyValueStore seSharedPreferences, SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null) {
                return 0;
            } else {
                if (contentValues == null) {
                    try {
                        sharedPreferences.edit().remove(key).apply();
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 0;
                }
                // Example: a value stored as the string "42" passes this check, and putInt stores
                // 42.
                if (TextUtils.isEmpty(key) || contentValues.getAsInteger(key) == null) {
                    return 0;
                }
                try {
                    sharedPreferences.edit().putInt(key, contentValues.getAsInteger(key)).apply();
                } catch (Exception e) {
                    SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                }
            }
        } else if (seSharedPreferences == null) {
            return 0;
        } else {
            if (contentValues == null) {
                seSharedPreferences.remove(key);
                return 0;
            }
            if (TextUtils.isEmpty(key) || contentValues.getAsInteger(key) == null) {
                return 0;
            }
            seSharedPreferences.putInt(key, contentValues.getAsInteger(key));
        }
        return 1;
    }

    /**
     * Same shape as buildStringCursor, overriding getInt. A key stored under a different type, or
     * removed after the cursor was built, reads as -1.
     */
    public static CursorWrapper buildIntCursor(String key, int model, KeyValueStore seSharedPreferences,
                                               SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null || !sharedPreferences.contains(key)) {
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        // -1 is indistinguishable from a genuinely stored -1 once it reaches
                        // queryInt.
                        return sharedPreferences.getInt(key, -1);
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return -1;
                }
            };
        } else if (seSharedPreferences == null || !seSharedPreferences.contains(key)) {
            return null;
        } else {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        return seSharedPreferences.getInt(key, -1);
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return -1;
                }
            };
        }
    }

    /**
     * Same contract as saveInt, using getAsLong; a numeric string such as "9000000000" is accepted
     * and stored as a long.
     */
    public static int saveLong(ContentValues contentValues, String key, int model,
                               KeyValueStore seSharedPreferences, SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null) {
                return 0;
            } else {
                if (contentValues == null) {
                    try {
                        sharedPreferences.edit().remove(key).apply();
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 0;
                }
                if (TextUtils.isEmpty(key) || contentValues.getAsLong(key) == null) {
                    return 0;
                }
                try {
                    sharedPreferences.edit().putLong(key, contentValues.getAsLong(key)).apply();
                } catch (Exception e) {
                    SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                }
            }
        } else if (seSharedPreferences == null) {
            return 0;
        } else {
            if (contentValues == null) {
                seSharedPreferences.remove(key);
                return 0;
            }
            if (TextUtils.isEmpty(key) || contentValues.getAsLong(key) == null) {
                return 0;
            }
            seSharedPreferences.putLong(key, contentValues.getAsLong(key));
        }
        return 1;
    }

    /**
     * Same shape as buildIntCursor, overriding getLong; a failed or missing read yields -1L.
     */
    public static CursorWrapper buildLongCursor(String key, int model, KeyValueStore seSharedPreferences,
                                                SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null || !sharedPreferences.contains(key)) {
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public long getLong(int columnIndex) {
                    try {
                        // The -1 int default widens to -1L.
                        return sharedPreferences.getLong(key, -1);
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return -1;
                }
            };
        } else if (seSharedPreferences == null || !seSharedPreferences.contains(key)) {
            return null;
        } else {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public long getLong(int columnIndex) {
                    try {
                        return seSharedPreferences.getLong(key, -1);
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return -1;
                }
            };
        }
    }

    /**
     * Same contract as saveInt, using getAsBoolean, which accepts Boolean values, "true"/"1"-style
     * strings and numbers, with non-zero numbers counting as true.
     */
    public static int saveBoolean(ContentValues contentValues, String key, int model,
                                  KeyValueStore seSharedPreferences, SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null) {
                return 0;
            } else {
                if (contentValues == null) {
                    try {
                        sharedPreferences.edit().remove(key).apply();
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 0;
                }
                if (TextUtils.isEmpty(key) || contentValues.getAsBoolean(key) == null) {
                    return 0;
                }
                try {
                    sharedPreferences.edit().putBoolean(key, contentValues.getAsBoolean(key)).apply();
                } catch (Exception e) {
                    SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                }
            }
        } else if (seSharedPreferences == null) {
            return 0;
        } else {
            if (contentValues == null) {
                seSharedPreferences.remove(key);
                return 0;
            }
            if (TextUtils.isEmpty(key) || contentValues.getAsBoolean(key) == null) {
                return 0;
            }
            seSharedPreferences.putBoolean(key, contentValues.getAsBoolean(key));
        }
        return 1;
    }

    /**
     * Overrides getInt rather than a boolean getter, because queryBoolean reads the value with
     * getInt.
     */
    public static CursorWrapper buildBooleanCursor(String key, int model, KeyValueStore seSharedPreferences,
                                                   SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null || !sharedPreferences.contains(key)) {
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        // Inverted encoding: true becomes 0 and false becomes 1, matching the == 0
                        // test in queryBoolean.
                        return sharedPreferences.getBoolean(key, false) ? 0 : 1;
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 1;
                }
            };
        } else if (seSharedPreferences == null || !seSharedPreferences.contains(key)) {
            return null;
        } else {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        return seSharedPreferences.getBoolean(key, false) ? 0 : 1;
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 1;
                }
            };
        }
    }

    /**
     * Returns null when the key is absent, so a query returns its default then. Otherwise getInt
     * reports 0 while the key exists and 1 once it has been removed. Read through queryBoolean, a
     * present key therefore comes back as true.
     */
    public static Cursor buildMissingCursor(String key, int model, KeyValueStore seSharedPreferences,
                                            SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null || !sharedPreferences.contains(key)) {
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        // The key was present at build time, so this returns 0 unless it is
                        // removed before the read.
                        return sharedPreferences.contains(key) ? 0 : 1;
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 1;
                }
            };
        } else if (seSharedPreferences == null || !seSharedPreferences.contains(key)) {
            return null;
        } else {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
            return new CursorWrapper(matrixCursor) {
                @Override
                public int getInt(int columnIndex) {
                    try {
                        return seSharedPreferences.contains(key) ? 0 : 1;
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getDataReporter().log("ContentProviderUtils", "");
                    }
                    return 1;
                }
            };
        }
    }

    /**
     * Deletes the key from the store chosen by model. It returns 0 only for a missing store or an
     * empty key, and 1 after the removal call, whether or not the key existed.
     */
    public static int removeValue(String key, int model, KeyValueStore seSharedPreferences, SharedPreferences sharedPreferences) {
        if (model == 1) {
            if (sharedPreferences == null) {
                return 0;
            } else {
                if (TextUtils.isEmpty(key)) {
                    return 0;
                }
                sharedPreferences.edit().remove(key).apply();
            }
        } else if (seSharedPreferences == null) {
            return 0;
        } else {
            if (TextUtils.isEmpty(key)) {
                return 0;
            }
            seSharedPreferences.remove(key);
        }
        return 1;
    }
}
