package ixdafen.zone.shared.io.http

/** The multicast channel beacons travel on. */
class Multicast
