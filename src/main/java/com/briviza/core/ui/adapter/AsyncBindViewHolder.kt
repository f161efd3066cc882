/*
 * Computes a value per item on a new thread, then passes it to bindResult on the main thread;
 * unbind cancels any pending work.
 */
package com.briviza.core.ui.adapter

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * This object holds an asynchronous task to bind the data in to the UI
 */
abstract class AsyncBindViewHolder<T : Any, I : Any>(itemView: View) : BindableViewHolder<I>(itemView) {

    private var disposablesTask: Disposable? = null

    abstract fun doInBackground(item: I): T

    fun doBeforeBackground(item: I) {}

    abstract fun bindResult(item: I, result: T)

    override fun bind(item: I) {
        doBeforeBackground(item)
        disposablesTask = Observable.create<T> {
            // If doInBackground throws, the error handler only prints the trace and bindResult is
            // not called.
            it.onNext(doInBackground(item))
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bindResult(item, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Disposing stops a late result from binding a recycled holder to its old item.
     */
    override fun unbind() {
        disposablesTask?.apply {
            if (!isDisposed) dispose()
        }
        super.unbind()
    }
}
