package misaria.shared.purchases.network

/** One order page of a marketplace to open again for a status check (purchases.OrderRefreshPage). */
class OrderRefreshRoute
