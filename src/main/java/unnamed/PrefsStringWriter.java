/*
 * Writes one string into shared preferences and commits it synchronously as a suspendable block,
 * returning the commit result. The constructor chosen sets kind: kind 0 stores value under key,
 * while kind 1 swaps the roles and first refuses strings that begin with any of three reserved
 * prefixes, logging an error and returning null. The invoke method builds a fresh copy through
 * create and runs it with Unit.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PrefsStringWriter extends SuspendLambda implements SuspendBlock {
    /**
     * Fixed by the constructor used: 0 by the first one and 1 by the second one, which takes the
     * string before the plugin.
     */
    public final int kind;
    // For kind 1 the roles are swapped: "key" holds the string to store and "value" the preference key.
    public final String key;
    public final SharedPreferencesPlugin prefs;
    public final String value;

    public PrefsStringWriter(SharedPreferencesPlugin sharedPreferencesPlugin, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.prefs = sharedPreferencesPlugin;
        this.key = str;
        this.value = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((PrefsStringWriter) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((PrefsStringWriter) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new PrefsStringWriter(this.prefs, this.key, this.value, continuation);
            default:
                // Passing the string first selects the second constructor, so the copy keeps kind
                // 1 and its swapped field roles.
                return new PrefsStringWriter(this.key, this.prefs, this.value, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
                // Rethrows a failure carried by the incoming result before anything is written.
                ResultKt.throwOnFailure(obj);
                // commit writes synchronously, and its success flag becomes the block's result.
                return this.prefs.getSharedPreferences().edit().putString(this.key, this.value).commit();
            default:
                CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                String str = this.key;
                // Reject strings that start with one of the reserved type prefixes
                if (StringUtils2.startsWith(str, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu", false) || StringUtils2.startsWith(str, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy", false) || StringUtils2.startsWith(str, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu", false)) {
                    // On a clash nothing is written, and null is returned in place of a commit
                    // result.
                    ExtensionLoader.log("StorageError: This string cannot be stored as it clashes with special identifier prefixes");
                    return null;
                }
                // Here the preference key is the value field, and the stored string is the key
                // field.
                return this.prefs.getSharedPreferences().edit().putString(this.value, str).commit();
        }
    }

    public PrefsStringWriter(String str, SharedPreferencesPlugin sharedPreferencesPlugin, String str2, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.key = str;
        this.prefs = sharedPreferencesPlugin;
        this.value = str2;
    }
}
