/*
 * Declares no methods, so implementing it, as IncidenciasFragment does, adds no behaviour.
 */
package com.syvinix.civitas.listaIncidencias;

public interface IncidenciaItemListener {
}
