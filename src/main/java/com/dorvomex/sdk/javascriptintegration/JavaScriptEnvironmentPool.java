/*
 * Keeps a stock of preloaded JavaScriptEnvironment instances, so callers can take one whose
 * WebView has already begun loading. initialize must run first: it records the application context
 * and builds a pool of three environments for it. The static acquire and release calls then route
 * through the singleton to that per-context pool. A released environment is closed and replaced
 * with a fresh one instead of being reused, and proxy objects tied to it are purged. close shuts
 * every environment and discards the singleton.
 */
package com.dorvomex.sdk.javascriptintegration;

import android.content.Context;

import com.dorvomex.sdk.configuration.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JavaScriptEnvironmentPool
{
    /**
     * Set by initialize and cleared by close; acquire dereferences it without a check, so
     * acquiring before initialize or after close throws a NullPointerException.
     */
    private static JavaScriptEnvironmentPool shared;
    private static Context applicationContext;

    /**
     * Only the context passed to initialize is ever added, so a lookup with any other context
     * returns null.
     */
    HashMap<Context, PoolForContext> pools;

    private JavaScriptEnvironmentPool(Context applicationContext, int size)
    {
        pools = new HashMap<>();
        pools.put(applicationContext, new PoolForContext(applicationContext, size));
    }

    private JavaScriptEnvironment acquireJavaScriptEnvironment(Context applicationContext, String javaScriptProxyObject)
    {
        return JavaScriptEnvironmentPool.shared.pools.get(applicationContext).acquireJavaScriptEnvironment(javaScriptProxyObject);
    }

    /**
     * Finds the pool through the environment's own applicationContext, so callers need not pass
     * one.
     */
    private void releaseJavaScriptEnvironment(JavaScriptEnvironment environment)
    {
        Context applicationContext = environment.applicationContext;
        JavaScriptEnvironmentPool.shared.pools.get(applicationContext).releaseJavaScriptEnvironment(environment);
    }

    private void closeAll(Context applicationContext)
    {
        JavaScriptEnvironmentPool.shared.pools.get(applicationContext).closeAll();
    }

    /**
     * Closes the recorded context's pool, then every pool in the map, then drops the singleton; a
     * later acquire needs initialize again. Does nothing when no singleton exists.
     */
    public static void close()
    {
        if (JavaScriptEnvironmentPool.shared != null)
        {
            JavaScriptEnvironmentPool.shared.closeAll(applicationContext);
            JavaScriptEnvironmentPool.shared.closeAll();
            JavaScriptEnvironmentPool.shared = null;
        }
    }

    /**
     * Each call creates three new environments and replaces any earlier singleton without calling
     * close on it.
     */
    public static void initialize(Context applicationContext)
    {
        JavaScriptEnvironmentPool.applicationContext = applicationContext;
        shared = new JavaScriptEnvironmentPool(applicationContext, 3);
    }

    /**
     * Ignored once close has cleared the singleton.
     */
    public static void release(JavaScriptEnvironment environment)
    {
        if (JavaScriptEnvironmentPool.shared != null)
        {
            JavaScriptEnvironmentPool.shared.releaseJavaScriptEnvironment(environment);
        }
    }

    public static JavaScriptEnvironment acquire(Context applicationContext, String javaScriptProxyObject)
    {
        return shared.acquireJavaScriptEnvironment(applicationContext, javaScriptProxyObject);
    }

    public static JavaScriptEnvironment acquire(String javaScriptProxyObject)
    {
        return JavaScriptEnvironmentPool.acquire(applicationContext, javaScriptProxyObject);
    }

    // private methods

    private void closeAll()
    {
        if (pools != null)
        {
            for (PoolForContext pool : pools.values())
            {
                pool.closeAll();
            }

            pools.clear();
            pools = null;
        }
    }

    /**
     * The free and in-use lists are static, so every PoolForContext instance, and each call to
     * initialize, adds to and draws from the same two lists.
     */
    private static class PoolForContext
    {
        static List<JavaScriptEnvironment> freeEnvironments = new ArrayList<>();
        static List<JavaScriptEnvironment> inUseEnvironments = new ArrayList<>();

        Context applicationContext;

        PoolForContext(Context applicationContext, int size)
        {
            this.applicationContext = applicationContext;
            for (int i = 0; i < size; ++i)
            {
                JavaScriptEnvironment environment = new JavaScriptEnvironment(this.applicationContext, "unassigned");
                PoolForContext.freeEnvironments.add(environment);
            }
        }

        /**
         * Takes the oldest free environment and renames it after the proxy object; if none is free
         * it creates one, so acquisition never fails for lack of capacity. Example: with three
         * free, three acquires empty the list and a fourth builds a fresh environment.
         */
        JavaScriptEnvironment acquireJavaScriptEnvironment(String javaScriptProxyObject)
        {
            JavaScriptEnvironment environment;

            if (PoolForContext.freeEnvironments.size() > 0)
            {
                environment = PoolForContext.freeEnvironments.remove(0);
                environment.setName(javaScriptProxyObject);
                PoolForContext.inUseEnvironments.add(environment);
            }
            else
            {
                environment = new JavaScriptEnvironment(applicationContext, javaScriptProxyObject);
                PoolForContext.inUseEnvironments.add(environment);
            }

            reportStatistics();

            return environment;
        }

        /**
         * Logs free and in-use counts plus the in-use names after each acquire and release.
         */
        private void reportStatistics()
        {
            List<String> inUseNames = new ArrayList<>();
            for (JavaScriptEnvironment environment : PoolForContext.inUseEnvironments)
            {
                inUseNames.add(environment.getName());
            }

            Logger.debug("pooling", "free: " + PoolForContext.freeEnvironments.size() + " inUse: " + PoolForContext.inUseEnvironments.size() + " " + inUseNames);
        }

        /**
         * A released environment is closed and a new unassigned one is added to the free list, so
         * WebViews are never reused after release. Example: free 2, inUse 1 becomes free 3, inUse
         * 0. Releasing one not in the in-use list only logs a warning.
         */
        void releaseJavaScriptEnvironment(JavaScriptEnvironment environment)
        {
            if (PoolForContext.inUseEnvironments.contains(environment))
            {
                environment.close();
                PoolForContext.inUseEnvironments.remove(environment);
                PoolForContext.freeEnvironments.add(new JavaScriptEnvironment(applicationContext, "unassigned"));
                JavaScriptProxyObject.purgeJavaScriptProxyObjectsForJavaScriptEnvironment(environment);
            }
            else
            {
                Logger.warning("pooling", "Releasing already-released JavaScriptEnvironment: '" + environment.getName() + "'");
            }

            reportStatistics();
        }

        /**
         * Closes free and in-use environments alike and empties both lists; a later acquire on
         * this pool would build environments on demand.
         */
        void closeAll()
        {
            for (JavaScriptEnvironment environment : PoolForContext.freeEnvironments)
            {
                environment.close();
            }

            for (JavaScriptEnvironment environment : PoolForContext.inUseEnvironments)
            {
                environment.close();
            }

            PoolForContext.freeEnvironments.clear();
            PoolForContext.inUseEnvironments.clear();
        }
    }
}
