/*
 * Memberless interface whose class ViewModelFactory.create passes to EntryPoints.get.
 */
package app.viewmodel;

interface EntryPoint {}
