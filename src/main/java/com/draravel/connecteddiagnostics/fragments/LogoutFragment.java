/*
 * A fragment with no members of its own; all behaviour comes from BaseFragment.
 */
package com.draravel.connecteddiagnostics.fragments;

import com.draravel.connecteddiagnostics.core.BaseFragment;

public class LogoutFragment extends BaseFragment{

}
