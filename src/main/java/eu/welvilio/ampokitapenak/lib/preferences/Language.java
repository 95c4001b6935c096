/*
 * Defines the selectable languages, each with a display name, an ISO key used for locales and
 * stored preferences, and a second short key. The static helpers turn a stored ISO key back into a
 * constant and build parallel label and value arrays.
 */
package eu.welvilio.ampokitapenak.lib.preferences;

public enum Language {

    EUSKARA("Euskara", "eu", "eus"),
    ENGLISH("English", "en", "eng"),
    CASTELLANO("Castellano", "es", "cas");


    private final String name;
    private final String key;
    private final String cakeKey;

    private Language(String name, String key, String cakeKey) {
        this.name = name;
        this.key = key;
        this.cakeKey = cakeKey;
    }

    public String getName() {
        return name;
    }

    public String getIsoKey() {
        return key;
    }

    public String getCakeKey() {
        return cakeKey;
    }

    /**
     * Linear search over all constants; an unknown or null key matches none and ends in
     * IllegalArgumentException rather than a null return.
     */
    public static Language makeFromIsoKey(String isoKey) {
        for (Language language : Language.values()) {
            if (language.getIsoKey().equals(isoKey)){
                return language;
            }
        }
        throw new IllegalArgumentException("No language defined for the key " + isoKey);
    }

    /**
     * Each entry goes at its constant's ordinal, so index i here and in getEntriesValues describe
     * the same language, e.g. index 1 is English and en.
     */
    public static CharSequence[] getEntries() {
        CharSequence[] entries = new CharSequence[Language.values().length];
        for (Language language : Language.values()) {
            entries[language.ordinal()] = language.getName();
        }

        return entries;
    }

    public static CharSequence[] getEntriesValues() {
        CharSequence[] entryValues = new CharSequence[Language.values().length];
        for (Language language : Language.values()) {
            entryValues[language.ordinal()] = language.getIsoKey();
        }

        return entryValues;
    }
}
