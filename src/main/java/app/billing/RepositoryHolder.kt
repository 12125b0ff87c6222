package app.billing

import app.purchase.PurchaseReportSync

/** Вспомогательный класс для доступа к репозиторию. */
class RepositoryHolder(val repository: PurchaseReportSync)
