// Stand-in for Room's QueryInterceptorDatabase (Room's runtime is served, but no release holds
// these R8-named members). Its members do no work: they record each call in standin.Calls. Called
// members only.
package androidx.room;

import standin.Calls;
import java.util.List;

public class QueryInterceptorDatabase {
    public static void d(QueryInterceptorDatabase database, String sql, Object[] args) {
        Calls.add("QueryInterceptorDatabase.d", database, sql, args);
    }

    public static void e(QueryInterceptorDatabase database, String sql, List args) {
        Calls.add("QueryInterceptorDatabase.e", database, sql, args);
    }
}
