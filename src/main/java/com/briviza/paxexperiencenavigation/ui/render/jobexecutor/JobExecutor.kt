/*
 * Common contract for executors that drain a job queue and can be halted.
 */
package com.briviza.paxexperiencenavigation.ui.render.jobexecutor

interface JobExecutor {
    fun runAll()
    fun stop()
}
