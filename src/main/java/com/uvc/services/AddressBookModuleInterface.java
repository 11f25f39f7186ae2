package com.uvc.services;

/**
 * Handle of the address-book module (contacts are read through the server).
 */
public interface AddressBookModuleInterface {
}
