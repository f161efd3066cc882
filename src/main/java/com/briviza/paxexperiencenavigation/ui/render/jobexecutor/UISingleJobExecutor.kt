/*
 * Runs queued lambdas one job per step on the thread that created the Handler. runAll posts the
 * first step, and each step reschedules itself on the next Choreographer frame until the queue
 * empties or stop is called. The queue and the isStopped flag are the only shared state.
 */
package com.briviza.paxexperiencenavigation.ui.render.jobexecutor

import android.os.Handler
import android.view.Choreographer
import java.util.ArrayDeque

internal class UISingleJobExecutor(
    private val jobQueue: ArrayDeque<() -> Unit>
): JobExecutor {

    private val handler = Handler()
    private var isStopped: Boolean = true

    override fun runAll() {
        if (isStopped) {
            isStopped = false
            handler.post(object : Runnable {
                override fun run() {
                    runNext()
                }
            })
        }
    }

    override fun stop() {
        isStopped = true
    }

    /**
     * If stop was called, this returns without rescheduling, ending the chain, and a later runAll
     * starts a new one.
     */
    private fun runNext() {
        if (!isStopped && !jobQueue.isEmpty()) {
            jobQueue.poll()?.invoke()
            // Emptiness is checked after the job runs, so jobs it adds to this queue keep the
            // chain going.
            if (jobQueue.isEmpty()) {
                isStopped = true
            } else {
                // Force ending job execution (prevent blocking render) and schedule new record execution on next frame.
                onNextFrame { runNext() }
            }
        }
    }

    private fun onNextFrame(callback: () -> Unit) {
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                callback()
            }
        })
    }
}
